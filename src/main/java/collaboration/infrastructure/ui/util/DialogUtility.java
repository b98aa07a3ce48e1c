package collaboration.infrastructure.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import collaboration.infrastructure.ui.R;

/** The app's common dialogs. */
public class DialogUtility {

    /**
     * The notice that the module's subscription has ended (the app profile does not allow creating
     * in it). It only informs: the screen behind it keeps working.
     */
    public static void showExpiredDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.expired_dialog_title)
                .setMessage(R.string.expired_dialog_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** The list of ways to invite colleagues; the listener gets the chosen position. */
    public static Dialog showInviteAlertDialog(Activity activity, String[] texts, AdapterView.OnItemClickListener listener) {
        return showListDialog(activity, texts, listener);
    }

    /**
     * A list of actions; the listener gets the chosen position. The list carries the texts as its
     * tag, so the listener can read which action it was.
     */
    public static Dialog showNewDialog(Context context, String[] texts, AdapterView.OnItemClickListener listener) {
        return showListDialog(context, texts, listener);
    }

    private static Dialog showListDialog(Context context, String[] texts, AdapterView.OnItemClickListener listener) {
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, texts));
        list.setTag(texts);
        list.setOnItemClickListener(listener);
        Dialog dialog = new AlertDialog.Builder(context).setView(list).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    /**
     * Items to choose one of, with OK and cancel: the listener gets the item's index when one is
     * chosen and BUTTON_POSITIVE on OK.
     */
    public static void showSingleChoiceDialog(Context context, int checkedItem, int titleId, String[] items,
                                              DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setSingleChoiceItems(items, checkedItem, listener)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** A title and message; OK runs the listener, cancel closes. */
    public static void showAlertDialog(Context context, int titleId, int messageId, DialogInterface.OnClickListener listener) {
        showAlertDialog(context, context.getString(titleId), context.getString(messageId), listener);
    }

    /** A title and message given as text; OK runs the listener, cancel closes. */
    public static void showAlertDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** A message with two buttons that both go to the listener. */
    public static void showPositiveNegativeAlertDialogWithListener(Context context, String message, int positiveId, int negativeId,
                                                                   DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positiveId, listener)
                .setNegativeButton(negativeId, listener)
                .show();
    }

    /** A message with two buttons: the positive one runs the listener, the negative one closes. */
    public static void showPositiveNegativeAlertDialog(Context context, int messageId, int positiveId, int negativeId,
                                                       DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(messageId)
                .setPositiveButton(positiveId, listener)
                .setNegativeButton(negativeId, null)
                .show();
    }

    public static void showSingleButtonDialog(Context context, String message, String buttonText) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(buttonText, null)
                .show();
    }

    /**
     * A new version that must be installed: the button runs the listener and the dialog stays, so
     * the old version can't be used on.
     */
    public static void showUpgradeUpdateAlertDialog(Context context, String message, View.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.update_dialog_title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.update_dialog_update, null)
                .show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(listener);
    }

    /** A new version that may be installed: update runs the listener, later closes. */
    public static void showUpdateAlertDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.update_dialog_title)
                .setMessage(message)
                .setPositiveButton(R.string.update_dialog_update, listener)
                .setNegativeButton(R.string.update_dialog_later, null)
                .show();
    }
}
