package collaboration.common.view.ui;

/**
 * Hears the height left above the chat input for the list, whenever the input resizes.
 */
public interface OnInputViewSizeChangedListener {
    void onChanged(boolean keyboardOpened, int height);
}
