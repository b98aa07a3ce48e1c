package mimeno.taskforce.ui;

/**
 * Taps on a task row that can be swiped open (TaskItemHorizontalScrollView).
 */
public interface TaskItemOnClicked {
    void onClicked(TaskItemHorizontalScrollView scrollView);

    void onTagClicked(TaskItemHorizontalScrollView scrollView);
}
