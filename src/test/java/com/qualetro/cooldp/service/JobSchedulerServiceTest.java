/*
 * Tests JobSchedulerService against the stub server. runJob starts the job, waits until the
 * service reports it finished, and reads the text of notification 1. One test checks that a
 * successful run saves today's picture, sets it as the system wallpaper and records lastSetWp.
 * Another checks that onStartJob declines when the wallpaper was already set today or auto is off.
 * A third stops the server and checks for the failure notice with lastSetWp left unchanged.
 */
package com.qualetro.cooldp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.app.job.JobParameters;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.PersistableBundle;

import com.qualetro.cooldp.R;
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

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class JobSchedulerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Preferences prefs = new Preferences(app, false);
    /**
     * Job id 1 with empty extras; the other fields are left null, zero or false.
     */
    private final JobParameters params = new JobParameters(null, null, 1, new PersistableBundle(),
            null, null, 0, false, false, false, null, null, null);
    @Rule
    public PhoneHost.Server server = new PhoneHost.Server();
    private JobSchedulerService service;

    @Before
    public void setUp() {
        service = Robolectric.buildService(JobSchedulerService.class).create().get();
    }

    /** Starts the job and waits for it to finish; returns the text of the notification posted. */
    private String runJob() throws Exception {
        // A true return means the work goes on after onStartJob returns, so the job's end is
        // awaited through the shadow's finished flag.
        assertTrue(service.onStartJob(params));
        PhoneHost.waitFor(() -> shadowOf(service).getIsJobFinished());
        // The job must end without asking to be rescheduled, even when it fails.
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(1);
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void setsTodaysPictureAsWallpaperAndNotifies() throws Exception {
        prefs.save("auto", true);
        assertEquals(app.getString(R.string.notify_wp_set), runJob());

        File file = new PicRepository(app).getAll().get(0).getFile();
        // Today's saved file is named cooldp_ plus today's yyMMdd plus an underscore.
        assertTrue(file.getName().startsWith(
                "cooldp_" + DateUtils.formatDate(DateUtils.now(), "yyMMdd") + "_"));
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app))
                .getBitmap(WallpaperManager.FLAG_SYSTEM);
        // Only the sizes are compared, so a decoded copy of the saved file passes as long as its
        // dimensions match.
        assertEquals(saved.getWidth(), wallpaper.getWidth());
        assertEquals(saved.getHeight(), wallpaper.getHeight());
        assertTrue(DateUtils.isToday(prefs.getLong("lastSetWp")));
    }

    @Test
    public void skipsWhenSetTodayOrAutoOff() {
        prefs.save("auto", true);
        prefs.save("lastSetWp", System.currentTimeMillis());
        // Already set today: the job is declined and nothing is run.
        assertFalse(service.onStartJob(params));
        prefs.save("auto", false);
        // lastSetWp of 0 is far from today, so here only auto being off declines the job.
        prefs.save("lastSetWp", 0L);
        assertFalse(service.onStartJob(params));
        // Neither declined call reported the job finished.
        assertFalse(shadowOf(service).getIsJobFinished());
    }

    @Test
    public void serverDownNotifiesFailureAndKeepsLastSet() throws Exception {
        // 86400000 ms is 24 hours, a time in the past that lastSetWp must still hold after the
        // failed run.
        long yesterday = System.currentTimeMillis() - 86400000L;
        prefs.save("auto", true);
        prefs.save("lastSetWp", yesterday);
        // Stopping the stub server makes the job's requests fail.
        server.api.stop();
        assertEquals(app.getString(R.string.notify_wp_failed), runJob());
        assertEquals(yesterday, prefs.getLong("lastSetWp"));
    }
}
