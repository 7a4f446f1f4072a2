/*
 * Builds the About screen. It shows the version name, opens a dialog from each of three links, and
 * starts a background request for donation figures. The result goes to the stats line and, when
 * the server reports that funds have run out, to the host activity.
 */
package com.qualetro.cooldp.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualetro.cooldp.R;
import com.qualetro.cooldp.api.ApiService;
import com.qualetro.cooldp.dialog.DonateDialog;
import com.qualetro.cooldp.dialog.MessageDialog;
import com.qualetro.cooldp.dialog.QrcodeDialog;
import com.qualetro.cooldp.model.DonateStats;
import com.qualetro.cooldp.util.ApiClient;
import com.qualetro.cooldp.util.AppConfig;

import java.io.IOException;

/**
 * The app's name and version, the donation figures from the server, and the donate, share and
 * message dialogs.
 */
public class AboutFragment extends Fragment {
    /**
     * The host activity must implement this. onPostExecute casts getActivity() to it, so any other
     * host throws a ClassCastException once the server reports no money.
     */
    public interface OnNoMoneyListener {
        void showNoMoneySnackbar();
    }

    private TextView statsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        String versionName = AppConfig.getPackageInfo(getContext()).versionName;
        ((TextView) view.findViewById(R.id.tv_version)).setText(
                getString(R.string.about_version, versionName));
        statsView = (TextView) view.findViewById(R.id.tv_donate_stats);

        view.findViewById(R.id.tv_donate).setOnClickListener(v ->
                new DonateDialog().show(getFragmentManager(), "donateDialog"));
        view.findViewById(R.id.tv_share).setOnClickListener(v ->
                QrcodeDialog.newInstance(getString(R.string.qrcode_title),
                        getString(R.string.qrcode_url))
                        .show(getFragmentManager(), "qrcodeDialog"));
        view.findViewById(R.id.tv_message).setOnClickListener(v ->
                MessageDialog.newInstance(getString(R.string.message_title),
                        getString(R.string.message_text), getString(R.string.message_button))
                        .show(getFragmentManager(), "messageDialog"));

        // Started on each onCreateView, so recreating the view asks the server again.
        new LoadDonateTask(versionName, getContext().getPackageName()).execute();
        return view;
    }

    private class LoadDonateTask extends AsyncTask<Void, Void, DonateStats> {
        private String versionName;
        private String packageName;

        LoadDonateTask(String versionName, String packageName) {
            this.versionName = versionName;
            this.packageName = packageName;
        }

        @Override
        protected DonateStats doInBackground(Void... voids) {
            try {
                // Runs off the main thread with a synchronous call. A non-success response gives a
                // null body, which onPostExecute treats like a failed request.
                return ApiClient.getInstance().getRetrofit().create(ApiService.class)
                        .getDonateInfo(versionName, packageName).execute().body();
            } catch (IOException e) {
                // A network failure leaves the stats line as the layout set it.
                return null;
            }
        }

        @Override
        protected void onPostExecute(DonateStats stats) {
            // The fragment may have been detached while the request ran. getString and getActivity
            // would then fail or give null, so nothing is shown.
            if (stats == null || !isAdded()) {
                return;
            }
            if (stats.isValid()) {
                statsView.setText(getString(R.string.about_donate_stats,
                        stats.getMoney(), stats.getTrades(), stats.getMoneyCost()));
            }
            // Checked separately from isValid, so the snackbar can appear even when the figures
            // aren't shown.
            if (stats.isNoMoney()) {
                ((OnNoMoneyListener) getActivity()).showNoMoneySnackbar();
            }
        }
    }
}
