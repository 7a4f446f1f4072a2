/*
 * Offers a preview of the next day's picture. The positive button shows a toast counting the days
 * left until that day, then replaces the host activity with HelloActivity for it. onStart() reads
 * dateMillis from the arguments once, makes links in the message clickable and sets the window
 * animation. The button's handler relies on that read having already happened.
 */
package com.qualetro.cooldp.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.method.LinkMovementMethod;
import android.view.Window;
import android.widget.TextView;

import com.qualetro.cooldp.HelloActivity;
import com.qualetro.cooldp.R;
import com.qualetro.cooldp.util.DateUtils;
import com.qualetro.lib.util.ToastUtils;

public class FutureDialog extends DialogFragment {
    /**
     * Read from the "dateMillis" argument in onStart(). getLong() gives 0 when the argument is
     * absent.
     */
    private long dateMillis;

    private boolean initialized = false;

    private void showDaysToast() {
        // The target is one day after dateMillis. The count below adds 1 ms to the gap to today,
        // divides by 86,400,000 ms and truncates, so a target exactly two days ahead gives 2.
        long targetDateMillis = DateUtils.addDays(dateMillis, 1);

        // Days left
        int days = (int) ((targetDateMillis - DateUtils.getToday().getTime()
                + 1L) / (1000 * 3600 * 24));
        String[] toastLookFutures = getResources().getStringArray(R.array.toast_look_future);
        String daysLeftDesc;
        // Entries 0 to 3 of the string array are used as they are. Entry 4 takes the count as a
        // format argument, so 5 days shows entry 4 formatted with 5.
        if (days >= 4) {
            daysLeftDesc = String.format(toastLookFutures[4], days);
        } else {
            daysLeftDesc = toastLookFutures[days];
        }
        ToastUtils.show(getActivity(), daysLeftDesc);

        openHelloActivity(targetDateMillis);
    }

    /**
     * Finishes the current activity after starting HelloActivity, so the preview replaces it, and
     * fades between the two.
     */
    private void openHelloActivity(long targetDateMillis) {
        Intent intent = new Intent(getActivity(), HelloActivity.class);
        intent.putExtra("dateMillis", targetDateMillis);
        startActivity(intent);
        getActivity().finish();
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.look_future_desc))
                .setPositiveButton(getString(R.string.dlg_bt_preview), (dialog, which) -> {
                    showDaysToast();
                })
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!initialized) {
            initialized = true;

            // Read here rather than in onCreateDialog(). The click handler uses this value.
            dateMillis = getArguments().getLong("dateMillis");

            // The message text may contain links, and the movement method makes them respond to
            // taps.
            TextView messageView = (TextView) getDialog().findViewById(android.R.id.message);
            if (messageView != null) {
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
            }

            Window window = getDialog().getWindow();
            if (window != null) {
                window.setWindowAnimations(android.R.style.Animation_InputMethod);
            }
        }
    }
}
