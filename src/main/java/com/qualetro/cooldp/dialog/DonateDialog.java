package com.qualetro.cooldp.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.b.n;
import android.support.v7.app.b_2;
import android.view.Window;

import com.qualetro.cooldp.R;
import com.qualetro.lib.storage.Preferences;
import com.qualetro.lib.util.ExtraUtils;

/**
 * Both buttons save "donated" as true. Only the donate button also calls donateByAlipay with the
 * code string from resources.
 */
public class DonateDialog extends n {
    private boolean animationSet = false;

    @Override
    public Dialog c(Bundle savedInstanceState) {
        return new b_2.a_2(k())
                .a(R.string.donate_limit_desc)
                .a(R.string.dlg_bt_donate, (dialog, which) -> {
                    new Preferences(k(), false)
                            .save("donated", true);
                    ExtraUtils.donateByAlipay(l(), a(R.string.donate_code_alipay));
                })
                .b(R.string.dlg_bt_donated, (dialog, which) ->
                        new Preferences(k(), false)
                                .save("donated", true))
                .b();
    }

    @Override
    public void e() {
        super.e();
        // The flag makes the window animation get set once, even if this method is called again.
        if (!animationSet) {
            animationSet = true;
            Window window = b().getWindow();
            if (window != null) {
                window.setWindowAnimations(android.R.style.Animation_InputMethod);
            }
        }
    }
}
