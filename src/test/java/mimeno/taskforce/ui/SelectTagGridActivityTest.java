/*
 * Opens the tag grid for the seeded report task, then selects a tag, creates one through the
 * dialog behind the create cell, and deletes another in edit mode. Saving must finish the
 * activity. It must also leave the same tags, in the same order, in the task's notes on the
 * service (each between bars) and in the user's tag list.
 */
package mimeno.taskforce.ui;

import static mimeno.taskforce.ui.TaskForceTesting.TASK_REPORT;
import static mimeno.taskforce.ui.TaskForceTesting.find;
import static mimeno.taskforce.ui.TaskForceTesting.serviceTask;
import static mimeno.taskforce.ui.TaskForceTesting.tap;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.garmedor.taskforce.httpinvokeitems.GetUserNotes;
import com.garmedor.taskforce.httpinvokeitems.GetUserTasks;

import java.util.Arrays;

import mimeno.testing.TestSupport;
import mimeno.testing.AppTestRunner;

/**
 * The h2000dp qualifier makes the screen tall enough that every cell has a child view, since
 * getChildAt only reaches laid-out views.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SelectTagGridActivityTest {

    /** A tag selected, one created, one deleted in edit mode; the user's tags and the task's notes follow. */
    @Test
    public void tags() {
        TaskForceTesting.signInAlice();
        final SelectTagGridActivity activity = Robolectric.buildActivity(SelectTagGridActivity.class, new Intent()
                .putExtra("UserTask", serviceTask(GetUserTasks.STATUS_ACTIVE, TASK_REPORT))).setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.tag_grid);
        // star, Sales, Office, Urgent and the create cell
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5 && grid.getChildCount() == 5);
        // Position 3 is Urgent; the position is passed as the id too.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        // The last cell, position 4, is the create cell, and clicking it opens a dialog.
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog's input field is found by walking its view tree, not by id.
        editText(dialog.getWindow().getDecorView()).setText("Q3");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new tag adds a sixth cell, and Q3 takes position 4 ahead of the create cell, so the
        // next click selects it.
        TestSupport.waitFor(() -> grid.getChildCount() == 6);
        grid.performItemClick(grid.getChildAt(4), 4, 4);

        tap(find(activity.getTitleBar(), activity.getString(R.string.select_tag_edit)));
        // Delete icons show only in edit mode; position 2 is Office, which the saved lists no
        // longer contain.
        TestSupport.waitFor(() -> grid.getChildAt(2).findViewById(R.id.ic_delete_tag).isShown());
        grid.getChildAt(2).findViewById(R.id.ic_delete_tag).performClick();
        tap(activity.findViewById(R.id.btn_save));
        // Saving finishes the activity, so waiting on isFinishing puts the service checks after
        // the save.
        TestSupport.waitFor(activity::isFinishing);
        // The selected tags, star first, are stored between bars.
        assertEquals("|star|Sales|Urgent|Q3|", serviceTask(GetUserTasks.STATUS_ACTIVE, TASK_REPORT).notes);
        GetUserNotes notes = new GetUserNotes(TaskForceApplication.getUserId(activity));
        TaskForceApplication.getTaskForceEngine().invoke(notes, 3);
        assertEquals(Arrays.asList("star", "Sales", "Urgent", "Q3"), notes.getOutput());
    }

    /**
     * Searches depth-first and returns the first EditText in child order, or null if there is
     * none.
     */
    private static EditText editText(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
