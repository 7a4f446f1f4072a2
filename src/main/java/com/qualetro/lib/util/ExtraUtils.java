/*
 * Helpers that turn markdown-style link text into clickable spans and hand a payment code to an
 * app through a URI. getLinkableText walks the regex matches, copying the plain text between them
 * and replacing each match with its label only. The result keeps the original text minus the
 * bracket syntax.
 */
package com.qualetro.lib.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.qualetro.cooldp.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExtraUtils {
    /**
     * Turns each [text](target) into text with a click span: "copy:xyz" copies xyz to the
     * clipboard, any other target is opened as a web address.
     */
    public static SpannableString getLinkableText(final Activity activity, String mdText,
                                                  final boolean underline) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The lazy quantifiers keep each match to one link: for "[a](x) and [b](y)" the groups are
        // a and x, then b and y, not one match spanning both.
        Matcher matcher = Pattern.compile("\\[(.+?)\\]\\((.+?)\\)").matcher(mdText);
        // End of the previous match in mdText, so each stretch of plain text between links is
        // copied exactly once.
        int last = 0;
        while (matcher.find()) {
            builder.append(mdText, last, matcher.start());
            final String target = matcher.group(2);
            // The span covers only the label just appended; for "see [here](u)" it runs from
            // offset 4 to 8.
            int start = builder.length();
            builder.append(matcher.group(1));
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (target.startsWith("copy:")) {
                        String text = target.substring("copy:".length());
                        ClipboardManager clipboard = (ClipboardManager)
                                activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        // The copied text serves as both the clip's label and its content.
                        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
                        ToastUtils.show(activity, activity.getString(R.string.toast_copied, text));
                    } else {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Set after the super call so the caller's flag overrides the default link
                    // underline.
                    ds.setUnderlineText(underline);
                }
            }, start, builder.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            last = matcher.end();
        }
        // Appends the tail after the last link; with no links at all this copies the whole input.
        builder.append(mdText, last, mdText.length());
        return new SpannableString(builder);
    }

    /**
     * Hands the payment code to the Alipay app.
     */
    public static void donateByAlipay(Activity activity, String code) {
        // The code is URI-encoded so characters such as & or spaces stay inside the qrcode
        // parameter.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "alipayqr://platformapi/startapp?saId=10000007&qrcode=" + Uri.encode(code)));
        try {
            // If no installed app handles the alipayqr scheme, the exception is printed and the
            // method returns normally.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
