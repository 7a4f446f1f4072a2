/*
 * Robolectric tests of MainActivity against the stub server that the PhoneHost.Server rule runs.
 * setUp loads the current picture through PicRepository and launches the activity with that
 * picture's path. menuLeadsToEachScreen taps each options menu item through click and checks what
 * follows: the intent started, the dialog shown, the preference written or the job scheduled. It
 * also follows the previous-day and next-day intents into HelloActivity.
 * futureDialogCountsDaysAhead shows FutureDialog for three dates and checks the toast its positive
 * button gives.
 */
package com.qualetro.cooldp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.qualetro.cooldp.dialog.FutureDialog;
import com.qualetro.cooldp.service.JobSchedulerService;
import com.qualetro.cooldp.stub.PhoneHost;
import com.qualetro.cooldp.util.DateUtils;
import com.qualetro.cooldp.util.PicRepository;
import com.qualetro.lib.storage.Preferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public PhoneHost.Server server = new PhoneHost.Server();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        PicRepository repository = new PicRepository(RuntimeEnvironment.getApplication());
        repository.load(new Date(), true, false, true);
        // setup() takes the activity through create, start, resume and visible, so its menu and
        // dialogs can be used at once.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent()
                .putExtra("picPath", repository.getCurrent().getFilePath())).setup().get();
    }

    /** Taps the item of the options menu as the activity creates it. */
    private Intent click(int itemId) {
        RoboMenu menu = new RoboMenu(activity);
        // Builds the menu as the activity itself does, so findItem can find the ids from the
        // activity's own menu.
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(itemId));
        // Runs what the item posted to the main looper, such as a dialog or an activity start,
        // before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity also takes the intent off the queue, so each click sees only its
        // own; it is null when the item started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menuLeadsToEachScreen() throws Exception {
        long today = DateUtils.getToday().getTime();
        Intent previous = click(R.id.menu_prev_day);
        // The previous-day item must carry a date exactly one day before today in its dateMillis
        // extra.
        assertEquals(DateUtils.addDays(today, -1), previous.getLongExtra("dateMillis", 0));
        HelloActivity hello = HelloActivityTest.start(previous.getLongExtra("dateMillis", 0), true).get();
        PhoneHost.waitFor(() -> shadowOf(hello).peekNextStartedActivity() != null);
        assertTrue(shadowOf(hello).getNextStartedActivity().getStringExtra("picPath").contains("_星空下_@Dave"));

        click(R.id.menu_info);
        assertEquals("夏日的风", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText());

        // A photo user's details ask for the photo's source.
        new Preferences(activity, false).putBoolean("2d", false).apply();
        // The 2d preference is set to false before loading, so this load and the relaunch below go
        // through the photo path rather than the 2D one.
        PicRepository photos = new PicRepository(activity);
        photos.load(new Date(), false, true, true);
        activity = Robolectric.buildActivity(MainActivity.class, new Intent()
                .putExtra("picPath", photos.getCurrent().getFilePath())).setup().get();
        click(R.id.menu_info);
        TextView source = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_source);
        // The source text fills in only after the activity's request is answered, so the looper
        // runs until the text appears.
        PhoneHost.waitFor(() -> source.getText().toString().startsWith("Unsplash//Morning Lake//@Carol"));

        Intent gallery = click(R.id.menu_gallery);
        // Checked through the package manager's resolution, so this passes whether the intent
        // names GalleryActivity directly or only matches its intent filter.
        assertEquals(GalleryActivity.class.getName(), activity.getPackageManager()
                .resolveActivity(gallery, 0).activityInfo.name);
        assertEquals("1", gallery.getData().getQueryParameter("back"));
        assertEquals(AboutActivity.class.getName(), click(R.id.menu_about).getComponent().getClassName());

        JobScheduler scheduler = activity.getSystemService(JobScheduler.class);
        // The first tap turns auto on and schedules a JobSchedulerService job; the second tap
        // turns it off and leaves no pending job.
        click(R.id.menu_auto);
        assertTrue(new Preferences(activity, false).getBoolean("auto"));
        assertEquals(JobSchedulerService.class.getName(),
                scheduler.getAllPendingJobs().get(0).getService().getClassName());
        click(R.id.menu_auto);
        assertFalse(new Preferences(activity, false).getBoolean("auto"));
        assertTrue(scheduler.getAllPendingJobs().isEmpty());

        Intent next = click(R.id.menu_next_day);
        // Next day starts nothing at first: it only shows a confirmation dialog, and the activity
        // starts after the positive button is pressed.
        assertEquals(null, next);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("即将查看明天的图片", ShadowToast.getTextOfLatestToast());
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DateUtils.addDays(today, 1), next.getLongExtra("dateMillis", 0));
        // Tomorrow's picture can't be had yet, so HelloActivity shows this snackbar instead.
        assertEquals("下一张图片还没有准备好",
                HelloActivityTest.snackbarText(HelloActivityTest.start(next.getLongExtra("dateMillis", 0), true).get()));
    }

    @Test
    public void futureDialogCountsDaysAhead() {
        long today = DateUtils.getToday().getTime();
        long[] shown = {DateUtils.addDays(today, -1), today, DateUtils.addDays(today, 3)};
        // The toasts count from today to the day after the date shown. Yesterday plus one is
        // today, today plus one is tomorrow, and today plus three plus one is 4 days ahead.
        String[] toasts = {"即将查看今天的图片", "即将查看明天的图片", "即将查看 4 天后的图片"};
        for (int i = 0; i < shown.length; i++) {
            FutureDialog dialog = new FutureDialog();
            Bundle args = new Bundle();
            args.putLong("dateMillis", shown[i]);
            dialog.setArguments(args);
            // A distinct tag for each pass gives each dialog its own fragment in the manager.
            dialog.show(activity.getSupportFragmentManager(), "future" + i);
            // Lets the fragment create its dialog, since getDialog is null until then.
            shadowOf(Looper.getMainLooper()).idle();
            ((AlertDialog) dialog.getDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
    }
}
