/*
 * Tests for the picture details dialog, opened from the main screen's info menu item. Each test
 * first has PicRepository load a day's 2D picture from the local server, so a saved file path
 * exists to start MainActivity with. It then reads the views of the latest dialog. The tests cover
 * the title, date, source text, clickable author and source spans, setting the wallpaper, a failed
 * source request, and the submit button that appears when the server asks for a source.
 */
package com.qualetro.cooldp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.qualetro.cooldp.dialog.CopyrightDialog;
import com.qualetro.cooldp.stub.PhoneHost;
import com.qualetro.cooldp.util.DateUtils;
import com.qualetro.cooldp.util.PicRepository;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class CopyrightDialogTest {
    @Rule
    public PhoneHost.Server server = new PhoneHost.Server();

    /** Opens the details of the stub's 2D picture of that day from the main screen. */
    private MainActivity openDetails(String day) throws Exception {
        PicRepository repository = new PicRepository(RuntimeEnvironment.getApplication());
        // The load must finish before getCurrent() is called, because its file path is what
        // MainActivity receives as picPath.
        repository.load(DateUtils.parseDate(day, "yyyyMMdd"), true, false, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()
                .putExtra("picPath", repository.getCurrent().getFilePath())).setup().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_info));
        // Runs the menu handler's posted work so the details dialog exists before view() reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static TextView view(int id) {
        // Always reads the most recently shown dialog, so each call sees the current details
        // dialog.
        return (TextView) ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static void clickSpan(TextView view, int index) {
        ((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class)[index].onClick(view);
    }

    private static View submitButton() {
        // The negative button acts as the submit action. It stays hidden until the server asks for
        // a source.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE);
    }

    @Test
    public void showsDetailsWithFestivalSourceAndSetsWallpaper() throws Exception {
        MainActivity activity = openDetails("20171004");
        assertEquals("中秋月夜", view(R.id.tv_title).getText().toString());
        // The date line with its festival suffix is filled in after a background request, so the
        // test waits for it.
        PhoneHost.waitFor(() -> view(R.id.tv_date).getText().toString().equals("2017-10-04 中秋节"));
        assertEquals("Pixiv//中秋月夜//@Ivan\n团圆之夜\n月亮很圆\nhttp://example.com/art/1003",
                view(R.id.tv_source).getText().toString());
        assertEquals(View.GONE, submitButton().getVisibility());

        // Span 1 of the author line copies its text to the clipboard.
        clickSpan(view(R.id.tv_author), 1);
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("@Judy", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Span 1 of the source line opens its URL as a view intent.
        clickSpan(view(R.id.tv_source), 1);
        assertEquals("http://example.com/art/1003",
                shadowOf(activity).getNextStartedActivity().getDataString());

        CopyrightDialog dialog = (CopyrightDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("copyrightDialog");
        // buildSourceText is called directly: fields missing from the tag string show as "...",
        // and the [t:] and [u:] tags fill the title and URL slots.
        assertEquals("...//T//@...\n...\nhttp://a.example/x",
                dialog.buildSourceText("[t:T][u:http://a.example/x]").toString());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The positive button sets the wallpaper, which the shadow records under FLAG_SYSTEM.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void aFailedSourceRequestLeavesTheSourceLineAsItIs() throws Exception {
        new PicRepository(RuntimeEnvironment.getApplication())
                .load(DateUtils.parseDate("20171004", "yyyyMMdd"), true, false, true);
        // The picture is saved now; the server then answers the source request with 404.
        System.setProperty("cooldp.api", server.api.baseUrl() + "gone/");
        openDetails("20171004");
        PhoneHost.waitFor(() -> view(R.id.tv_date).getText().toString().equals("2017-10-04 中秋节"));
        // After the failed request the source line keeps its default text.
        assertEquals("暂无出处", view(R.id.tv_source).getText().toString());
    }

    @Test
    public void offersSubmittingTheSourceWhenTheServerAsks() throws Exception {
        // For yesterday's picture the server asks for a source, so the submit button becomes
        // visible and the source line shows its default.
        String yesterday = DateUtils.formatDate(DateUtils.addDays(DateUtils.now(), -1), "yyyyMMdd");
        MainActivity activity = openDetails(yesterday);
        PhoneHost.waitFor(() -> submitButton().getVisibility() == View.VISIBLE);
        assertEquals("暂无出处", view(R.id.tv_source).getText().toString());
        submitButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String submit = shadowOf(activity).getNextStartedActivity().getDataString();
        // The submit link carries the date as yyMMdd: substring(2) turns 20171004 into 171004. The
        // URL is also the failure message.
        assertTrue(submit, submit.startsWith(server.api.baseUrl() + "cooldp/submit.do?d=" + yesterday.substring(2)));
    }
}
