package com.qualetro.cooldp.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.b.n;
import android.support.v7.app.b_2;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qualetro.cooldp.R;

import net.glxn.qrgen.android.QRCode;

/**
 * Shows an optional title above a square QR code of the given URL.
 */
public class QrcodeDialog extends n {
    public static QrcodeDialog newInstance(String title, String qrcodeUrl) {
        QrcodeDialog qrcodeDialog = new QrcodeDialog();

        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("qrcodeUrl", qrcodeUrl);
        qrcodeDialog.g(bundle);

        return qrcodeDialog;
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        ViewGroup contentView = (ViewGroup) l().getLayoutInflater()
                .inflate(R.layout.dialog_qrcode, null);
        b_2.a_2 builder = new b_2.a_2(k()).b(contentView);

        Bundle bundle = i();
        if (bundle != null) {
            String title = bundle.getString("title");
            String qrcodeUrl = bundle.getString("qrcodeUrl");

            if (!TextUtils.isEmpty(title)) {
                builder.a(title);
            }
            // The bitmap is qrcode_size pixels on each side. An empty or missing URL leaves the
            // image view without a bitmap, and a missing bundle leaves both title and image unset.
            if (!TextUtils.isEmpty(qrcodeUrl)) {
                int qrcodeSize = m().getDimensionPixelSize(R.dimen.qrcode_size);
                Bitmap qrcode = QRCode.from(qrcodeUrl)
                        .withSize(qrcodeSize, qrcodeSize)
                        .bitmap();
                ImageView qrcodeView = (ImageView) contentView.findViewById(R.id.iv_qrcode);
                qrcodeView.setImageBitmap(qrcode);
            }
        }

        return builder.b();
    }
}
