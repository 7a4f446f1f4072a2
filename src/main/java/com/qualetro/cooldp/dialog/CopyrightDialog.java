/*
 * Shows a picture's title, author, optional date and source details in an alert dialog, then fills
 * in the slower parts in the background. onCreateDialog() reads the PicInfo and two flags from the
 * arguments and builds the fixed views and buttons. onStart() hides the submit button and starts
 * LoadSourceTask once. The task looks up festival text for the date, fetches the source from the
 * API when the PicInfo holds none, and turns it into linkable text with buildSourceText(). Its
 * onPostExecute() writes the results into the views and reveals the submit button only when the
 * source is marked as still to do.
 */
package com.qualetro.cooldp.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.qualetro.cooldp.R;
import com.qualetro.cooldp.util.CommonUtils;
import com.qualetro.cooldp.util.DateUtils;
import com.qualetro.cooldp.util.PicRepository;
import com.qualetro.cooldp.util.WallpaperUtils;
import com.qualetro.cooldp.util.ApiClient;
import com.qualetro.cooldp.api.ApiService;
import com.qualetro.cooldp.model.PicInfo;
import com.qualetro.cooldp.model.SourceInfo;
import com.qualetro.festival.FestivalInfo;
import com.qualetro.lib.util.ToastUtils;
import com.qualetro.lib.util.ExtraUtils;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;

public class CopyrightDialog extends DialogFragment {
    /**
     * Filled from the arguments in onCreateDialog(). LoadSourceTask writes the fetched source
     * fields into this object.
     */
    private PicInfo picInfo;
    private boolean showDate = false;
    private boolean showSetWp = false;

    /**
     * Kept as fields so LoadSourceTask.onPostExecute() can update them after the background load
     * finishes.
     */
    private TextView dateView;
    private TextView sourceView;

    /**
     * Guards onStart(), which runs again each time the fragment restarts, so the button hiding and
     * the source load happen only once per instance.
     */
    private boolean loaded = false;

    /**
     * The PicInfo goes into the arguments bundle as a Serializable. onCreateDialog() reads it back from there.
     */
    public static CopyrightDialog newInstance(PicInfo picInfo, boolean showDate,
                                              boolean showSetWp) {
        CopyrightDialog copyrightDialog = new CopyrightDialog();

        Bundle bundle = new Bundle();
        bundle.putSerializable("picInfo", picInfo);
        bundle.putBoolean("showDate", showDate);
        bundle.putBoolean("showSetWp", showSetWp);
        copyrightDialog.setArguments(bundle);

        return copyrightDialog;
    }

    private SpannableString buildAuthorText(String authors) {
        String[] authorArray = authors.split(" (?=@)");
        String authorText = "";
        for (String author : authorArray) {
            authorText += "[" + author + "](copy:" + author + ") ";
        }
        return ExtraUtils.getLinkableText(getActivity(), authorText.trim(), false);
    }

    public SpannableString buildSourceText(String sourceText) {
        if (TextUtils.isEmpty(sourceText)) {
            return new SpannableString("");
        }

        // Removes line breaks so that "." in the patterns below can match tag values that spanned
        // lines. The only breaks in the result are the ones added here.
        sourceText = sourceText.replaceAll("\n", "");
        String mdText = "";
        // The lazy group ends at the first "]" not followed by another "]", so "[f:x[1]]" captures
        // "x[1]".
        Matcher matcher = Pattern.compile("\\[f:(.+?)\\](?!\\])").matcher(sourceText);
        if (matcher.find()) {
            mdText += matcher.group(1);
        } else {
            mdText += "...";
        }

        matcher = Pattern.compile("\\[t:(.+?)\\](?!\\])").matcher(sourceText);
        if (matcher.find()) {
            mdText += "//" + matcher.group(1);
        } else {
            mdText += "//...";
        }

        matcher = Pattern.compile("\\[a:(.+?)\\](?!\\])").matcher(sourceText);
        if (matcher.find()) {
            mdText += "//@[" + matcher.group(1) + "](copy:" + matcher.group(1) + ")";
        } else {
            mdText += "//@...";
        }

        matcher = Pattern.compile("\\[d:(.+?)\\](?!\\])").matcher(sourceText);
        if (matcher.find()) {
            mdText += "\n"
                    + matcher.group(1).replaceAll("(?<!http:|https:)//", "\n");
        } else {
            mdText += "\n...";
        }

        // Unlike the other tags, this pattern has no lookahead, so the URL ends at its first "]".
        matcher = Pattern.compile("\\[u:(.+?)\\]").matcher(sourceText);
        if (matcher.find()) {
            if (matcher.group(1).length() > 80) {
                mdText += "\n[" + matcher.group(1).substring(0, 80) + "...";
            } else {
                mdText += "\n[" + matcher.group(1);
            }
            mdText += "](" + matcher.group(1) + ")";
        } else {
            mdText += "\n...";
        }

        return getActivity() == null ? new SpannableString("")
                : ExtraUtils.getLinkableText(getActivity(), mdText, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing PicInfo falls back to an empty one, so the null checks below simply skip the
        // title, author and date.
        picInfo = (PicInfo) getArguments().getSerializable("picInfo");
        if (picInfo == null) {
            picInfo = new PicInfo();
        }
        showDate = getArguments().getBoolean("showDate", false);
        showSetWp = getArguments().getBoolean("showSetWp", false);

        ViewGroup contentView = (ViewGroup) getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_copyright, null);
        dateView = (TextView) contentView.findViewById(R.id.tv_date);
        sourceView = (TextView) contentView.findViewById(R.id.tv_source);

        // The date view gets the yyyy-MM-dd date here, and the task later appends the festival
        // text to it.
        if (showDate) {
            dateView.setVisibility(View.VISIBLE);
            if (picInfo.getDate() != null) {
                dateView.setText(DateUtils.formatDate(picInfo.getDate(), "yyyy-MM-dd"));
            }
        }

        if (picInfo.getTitle() != null) {
            ((TextView) contentView.findViewById(R.id.tv_title))
                    .setText(picInfo.getTitle());
        }
        if (picInfo.getAuthor() != null) {
            TextView authorView = (TextView) contentView.findViewById(R.id.tv_author);
            authorView.setMovementMethod(LinkMovementMethod.getInstance());
            // The "@" prefix makes the first name split like the rest, so an author of "ann @bob"
            // shows two copy links.
            authorView.setText(buildAuthorText("@" + picInfo.getAuthor()));
        }

        // The negative button submits a source for this picture's date. It is hidden in onStart()
        // and shown only when the loaded PicInfo says its source is still to do.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setView(contentView)
                .setNegativeButton(R.string.dlg_bt_to_submit, (dialog, which) ->
                        PicRepository.submitSource(getActivity(), picInfo.getDate(), picInfo.isOriginal()));
        // With showSetWp, the positive button sets the picture file as wallpaper and shows a toast
        // on a false result. Otherwise the button only dismisses the dialog.
        if (showSetWp) {
            builder.setPositiveButton(R.string.dlg_bt_set_wp, (dialog, which) -> {
                if (!WallpaperUtils.setWallpaper(getContext(), picInfo.getFile(), false)) {
                    ToastUtils.show(getContext(), R.string.toast_set_wp_failed);
                }
            });
        } else {
            builder.setPositiveButton(R.string.dlg_bt_know, null);
        }
        return builder.create();
    }

    @Override
    public void onStart() {
        // super.onStart() shows the dialog, so its buttons can be looked up below.
        super.onStart();

        if (!loaded) {
            loaded = true;
            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
            Window window = getDialog().getWindow();
            if (window != null) {
                window.setWindowAnimations(android.R.style.Animation_InputMethod);
            }

            new LoadSourceTask().execute();
        }
    }

    /**
     * Runs the festival lookup, network request and regex work off the main thread, then applies
     * the results on it.
     */
    private class LoadSourceTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Set when onStart() creates the task, so the minimum display time counts from there.
         */
        private long startTime = System.currentTimeMillis();
        /**
         * Stays empty unless the PicInfo has a date. onPostExecute() appends it to the date view.
         */
        private String dateText = "";

        @Override
        protected Boolean doInBackground(String... strings) {
            if (picInfo.getDate() != null) {
                dateText = FestivalInfo.getFestival(getActivity(),
                        picInfo.getDate().getTime());
            }

            // Sends a request only when no source is held and the network is available. On
            // IOException or a failed response, which has no body, the source stays null and the
            // source view is left unchanged.
            if (picInfo.getSourceText() == null && CommonUtils.isNetworkAvailable(getActivity())) {
                // Builds the request from the date as yyMMdd text and 1 or 0 for original.
                // execute() runs synchronously, which is acceptable here because this is the
                // background thread.
                Call<SourceInfo> call = ApiClient.getInstance()
                        .getRetrofit().create(ApiService.class).getSourceList(
                                "0000000000000000",
                                picInfo.getDateText(),
                                picInfo.isOriginal() ? 1 : 0
                        );
                try {
                    SourceInfo sourceInfo = call.execute().body();
                    if (sourceInfo != null) {
                        picInfo.setSourceText(sourceInfo.getSource());
                        picInfo.setSourceTodo(sourceInfo.isSourceTodo());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Built here so the regex work stays off the main thread. With no source the result is
            // empty, and the view keeps its layout text.
            sourceText = buildSourceText(picInfo.getSourceText());

            // Keep the loading state visible for at least 800 ms
            long elapsedMillis = System.currentTimeMillis() - startTime;
            // For example, a 300 ms lookup sleeps 500 ms more, while one taking 800 ms or longer
            // does not sleep.
            if (elapsedMillis < 800) {
                SystemClock.sleep(800 - elapsedMillis);
            }

            return true;
        }

        /**
         * Written in doInBackground() and read in onPostExecute(), which AsyncTask runs afterwards
         * on the main thread.
         */
        private SpannableString sourceText;

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The dialog may have been dismissed during the load. In that case the views and
            // getDialog() are left alone.
            if (isAdded()) {
                if (showDate) {
                    // Appended even when dateText is empty, which leaves a trailing space.
                    dateView.append(" " + dateText);
                }

                if (!sourceText.toString().isEmpty()) {
                    sourceView.setMovementMethod(LinkMovementMethod.getInstance());
                    sourceView.setText(sourceText);
                }

                if (picInfo.isSourceTodo()) {
                    ((AlertDialog) getDialog()).getButton(
                            DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
