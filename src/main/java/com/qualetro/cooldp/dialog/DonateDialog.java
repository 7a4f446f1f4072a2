/*
 * Asks the user to donate. Both buttons store "donated" as true in Preferences, and the donate
 * button also launches the payment flow with the code string from resources. onStart() sets the
 * slide-in window animation once.
 */
package com.qualetro.cooldp.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.Window;

import com.qualetro.cooldp.R;
import com.qualetro.lib.storage.Preferences;
import com.qualetro.lib.util.ExtraUtils;

public class DonateDialog extends DialogFragment {
    /**
     * Lets onStart() set the animation only the first time it runs for this instance.
     */
    private boolean animationSet = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.donate_limit_desc)
                .setPositiveButton(R.string.dlg_bt_donate, (dialog, which) -> {
                    new Preferences(getContext(), false)
                            .save("donated", true);
                    // The flag is saved before the payment flow launches, so it is set whatever
                    // the outcome of that flow.
                    ExtraUtils.donateByAlipay(getActivity(), getString(R.string.donate_code_alipay));
                })
                .setNegativeButton(R.string.dlg_bt_donated, (dialog, which) ->
                        new Preferences(getContext(), false)
                                .save("donated", true))
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!animationSet) {
            animationSet = true;
            Window window = getDialog().getWindow();
            if (window != null) {
                window.setWindowAnimations(android.R.style.Animation_InputMethod);
            }
        }
    }
}
