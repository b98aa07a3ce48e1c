package collaboration.common.view.ui;

import android.view.View;

/**
 * Hears the chat input's send button, with the text typed.
 */
public interface OnSendButtonClickedListener {
    void onClicked(View view, String text);
}
