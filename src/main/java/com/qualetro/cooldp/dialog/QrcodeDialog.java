/*
 * Shows a QR code for a URL under an optional title. newInstance() stores both in the arguments.
 * onCreateDialog() inflates the layout, renders the code with the QRGen library to a square bitmap
 * and puts it into the layout's image view.
 */
package com.qualetro.cooldp.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qualetro.cooldp.R;

import net.glxn.qrgen.android.QRCode;

public class QrcodeDialog extends DialogFragment {
    public static QrcodeDialog newInstance(String title, String qrcodeUrl) {
        QrcodeDialog qrcodeDialog = new QrcodeDialog();

        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("qrcodeUrl", qrcodeUrl);
        qrcodeDialog.setArguments(bundle);

        return qrcodeDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ViewGroup contentView = (ViewGroup) getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_qrcode, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setView(contentView);

        Bundle bundle = getArguments();
        if (bundle != null) {
            String title = bundle.getString("title");
            String qrcodeUrl = bundle.getString("qrcodeUrl");

            // Null or empty values are skipped, so the dialog can show just the code or just the
            // title.
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            // With an empty or null URL no bitmap is made, and the image view keeps whatever the
            // layout gives it.
            if (!TextUtils.isEmpty(qrcodeUrl)) {
                // Width and height both use the qrcode_size dimension, converted to pixels for
                // this screen, which gives a square bitmap.
                int qrcodeSize = getResources().getDimensionPixelSize(R.dimen.qrcode_size);
                Bitmap qrcode = QRCode.from(qrcodeUrl)
                        .withSize(qrcodeSize, qrcodeSize)
                        .bitmap();
                ImageView qrcodeView = (ImageView) contentView.findViewById(R.id.iv_qrcode);
                qrcodeView.setImageBitmap(qrcode);
            }
        }

        return builder.create();
    }
}
