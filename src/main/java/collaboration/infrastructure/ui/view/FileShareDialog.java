package collaboration.infrastructure.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import collaboration.infrastructure.R;

/**
 * Said after a file shared from another app was sent: stay here (share_cancel) or go back
 * (share_back). The listener hears the button, then the dialog closes.
 */
public class FileShareDialog {
    private final Dialog dialog;
    private View.OnClickListener listener;

    public FileShareDialog(Activity activity) {
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_file_share);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
        dialog.findViewById(R.id.share_cancel).setOnClickListener(click);
        dialog.findViewById(R.id.share_back).setOnClickListener(click);
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /** Shows the dialog; the intent's "shareFileName" names the file sent. */
    public void showDialog(Intent intent) {
        String name = intent.getStringExtra("shareFileName");
        ((TextView) dialog.findViewById(R.id.share_file_name)).setText(name == null ? "" : name);
        dialog.show();
    }
}
