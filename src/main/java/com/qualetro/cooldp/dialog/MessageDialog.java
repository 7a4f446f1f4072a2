package com.qualetro.cooldp.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.b.n;
import android.support.v7.app.b_2;
import android.text.TextUtils;

/**
 * Message dialog built from bundle arguments.
 */
public class MessageDialog extends n {
    public static MessageDialog newInstance(String title, String msg,
                                            String btText) {
        MessageDialog messageDialog = new MessageDialog();

        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("msg", msg);
        bundle.putString("btText", btText);
        messageDialog.g(bundle);

        return messageDialog;
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        b_2.a_2 builder = new b_2.a_2(k());
        Bundle bundle = i();
        // With no arguments, a bare dialog is built. An empty title is omitted, a null message
        // shows as empty, and an empty button text adds no button.
        if (bundle != null) {
            String title = bundle.getString("title");
            String msg = bundle.getString("msg");
            String btText = bundle.getString("btText");
            if (!TextUtils.isEmpty(title)) {
                builder.a(title);
            }
            builder.b(msg != null ? msg : "");
            if (!TextUtils.isEmpty(btText)) {
                builder.a(btText, null);
            }
        }
        return builder.b();
    }
}
