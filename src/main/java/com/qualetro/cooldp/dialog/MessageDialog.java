/*
 * Shows a plain alert built from the title, message and button text that newInstance() stores in
 * the arguments.
 */
package com.qualetro.cooldp.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

public class MessageDialog extends DialogFragment {
    public static MessageDialog newInstance(String title, String msg,
                                            String btText) {
        MessageDialog messageDialog = new MessageDialog();

        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("msg", msg);
        bundle.putString("btText", btText);
        messageDialog.setArguments(bundle);

        return messageDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        Bundle bundle = getArguments();
        // Without arguments, the dialog has no title, message or button.
        if (bundle != null) {
            String title = bundle.getString("title");
            String msg = bundle.getString("msg");
            String btText = bundle.getString("btText");
            // A null or empty title or button text leaves that part out, while a null message
            // becomes an empty one.
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            builder.setMessage(msg != null ? msg : "");
            if (!TextUtils.isEmpty(btText)) {
                // With a null listener, the button only dismisses the dialog.
                builder.setPositiveButton(btText, null);
            }
        }
        return builder.create();
    }
}
