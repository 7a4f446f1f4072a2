/*
 * Robolectric tests for the about screen, run against the local server rule from PhoneHost. The
 * first test checks the donation figures and version line, then taps each item and checks the
 * dialog it opens. The donation dialog sets the "donated" preference and starts an alipayqr
 * intent, the share dialog's QR code must decode to the configured URL, and the message dialog
 * shows its strings. The second test rewrites the server's data file so it reports noMoney, then
 * expects a snackbar.
 */
package com.qualetro.cooldp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.qualetro.cooldp.dialog.MessageDialog;
import com.qualetro.cooldp.stub.PhoneHost;
import com.qualetro.lib.storage.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AboutActivityTest {
    /**
     * Scratch directory for the edited data file in the second test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public PhoneHost.Server server = new PhoneHost.Server();

    /**
     * Any view passed in must be a TextView, or the cast throws and the test fails.
     */
    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    /** Taps the item and returns the dialog it opens. */
    private static AlertDialog open(AboutActivity activity, int item) {
        activity.findViewById(item).performClick();
        // Idling the main looper runs the work the click posted, so the dialog is already shown
        // when it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns whichever dialog was shown last, so it relies on the tap being the most recent
        // thing to open one.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsFiguresAndEachItemOpensItsDialog() throws Exception {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView stats = (TextView) activity.findViewById(R.id.tv_donate_stats);
        // The figures come from the server in the background, so the test blocks until the text is
        // non-empty.
        PhoneHost.waitFor(() -> stats.length() > 0);
        assertEquals("已收到捐助 128.50 元（15 笔），已花费 30.00 元", text(stats));
        assertEquals("版本 1.0", text(activity.findViewById(R.id.tv_version)));
        // With the server's normal data no snackbar is on screen.
        assertNull(activity.findViewById(android.support.design.R.id.snackbar_text));

        AlertDialog donate = open(activity, R.id.tv_donate);
        // One tap on the positive button records "donated" and starts the payment intent; the
        // looper is idled so both have happened before they are checked.
        donate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new Preferences(activity, false).getBoolean("donated"));
        Intent alipay = shadowOf(activity).getNextStartedActivity();
        assertEquals("alipayqr", alipay.getData().getScheme());

        AlertDialog qrcode = open(activity, R.id.tv_share);
        assertEquals(activity.getString(R.string.qrcode_title),
                text(qrcode.findViewById(android.support.v7.appcompat.R.id.alertTitle)));
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qrcode.findViewById(R.id.iv_qrcode))
                .getDrawable()).getBitmap();
        // The bitmap must be exactly qrcode_size square, and the pixel array is sized to match:
        // 200 px per side would give 40000 ints.
        int size = activity.getResources().getDimensionPixelSize(R.dimen.qrcode_size);
        assertEquals(size, bitmap.getWidth());
        assertEquals(size, bitmap.getHeight());
        int[] pixels = new int[size * size];
        bitmap.getPixels(pixels, 0, size, 0, 0, size, size);
        // ZXing decodes from a luminance source built on the ARGB pixels plus a binarizer, and
        // throws if no readable QR code is found.
        assertEquals(activity.getString(R.string.qrcode_url), new QRCodeReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(size, size, pixels))))
                .getText());
        qrcode.dismiss();

        AlertDialog message = open(activity, R.id.tv_message);
        assertEquals(activity.getString(R.string.message_title),
                text(message.findViewById(android.support.v7.appcompat.R.id.alertTitle)));
        assertEquals(activity.getString(R.string.message_text),
                text(message.findViewById(android.R.id.message)));
        assertEquals(activity.getString(R.string.message_button),
                text(message.getButton(DialogInterface.BUTTON_POSITIVE)));
        message.dismiss();

        // An empty message string must still give a shown dialog with an empty message view.
        MessageDialog.newInstance("t", "", "b").show(activity.getSupportFragmentManager(), "empty");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog empty = ShadowDialog.getLatestDialog();
        assertTrue(empty.isShowing());
        assertEquals("", text(empty.findViewById(android.R.id.message)));
    }

    @Test
    public void noMoneyShowsSnackbarWithGotIt() throws Exception {
        File data = folder.newFile("data.json");
        // The server's data file is copied with noMoney switched on. The replace needs the exact
        // text "noMoney": false with one space, and otherwise leaves the copy unchanged.
        String json = new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()),
                StandardCharsets.UTF_8);
        Files.write(data.toPath(), json.replace("\"noMoney\": false", "\"noMoney\": true")
                .getBytes(StandardCharsets.UTF_8));
        // The rule's running server is replaced by one that serves the edited file before the
        // activity starts, so the first request already sees noMoney.
        server.api.stop();
        server.api = PhoneHost.startServer(data);

        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // snackbarText waits for the snackbar, because the data arrives in the background.
        assertEquals(activity.getString(R.string.toast_no_money),
                HelloActivityTest.snackbarText(activity));
        assertEquals(activity.getString(R.string.action_got_it),
                text(activity.findViewById(android.support.design.R.id.snackbar_action)));
    }
}
