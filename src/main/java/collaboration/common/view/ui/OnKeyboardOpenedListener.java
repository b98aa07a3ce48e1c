package collaboration.common.view.ui;

/**
 * Hears the soft keyboard open and close under the chat input, with the input's height.
 */
public interface OnKeyboardOpenedListener {
    void open(int inputViewHeight);

    void close(int inputViewHeight);
}
