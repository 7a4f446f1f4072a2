/*
 * Runs as a scheduled job that sets a new wallpaper when the auto setting is on and
 * DateUtils.isToday says lastSetWp is not today. onStartJob checks the settings and hands the work
 * to a background thread. That thread loads the picture for the current date, reports the result
 * and sets the wallpaper if the file exists. A successful set saves its time as lastSetWp, the
 * value the next check reads.
 */
package com.qualetro.cooldp.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.util.Log;

import com.qualetro.lib.storage.Preferences;
import com.qualetro.cooldp.util.CommonUtils;
import com.qualetro.cooldp.util.DateUtils;
import com.qualetro.cooldp.util.PicRepository;
import com.qualetro.cooldp.util.WallpaperUtils;

import java.io.File;
import java.util.Date;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService {
    private Preferences preferences = null;

    @Override
    public boolean onStartJob(JobParameters jobParams) {
        Log.d("COOLDP", "JobSchedulerService - onStartJob()");

        preferences = new Preferences(getApplicationContext(), false);

        if (preferences.getBoolean("auto") && !DateUtils.isToday(preferences.getLong("lastSetWp"))) {
            new Thread(new WallpaperTask(jobParams)).start();
            // Returning true tells the system work goes on in the thread until jobFinished; false
            // means nothing to do.
            return true;
        }

        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParams) {
        // Returning false asks the system not to reschedule a stopped job; the thread is not
        // interrupted here.
        return false;
    }

    private class WallpaperTask implements Runnable {
        private JobParameters params = null;

        WallpaperTask(JobParameters jobParameters) {
            params = jobParameters;
        }

        @Override
        public void run() {
            boolean use2d = preferences.getBoolean("2d", true);
            boolean byNet = CommonUtils.isNetworkAvailable(getApplicationContext());
            PicRepository picRepository = new PicRepository(getApplicationContext());
            picRepository.load(new Date(), use2d, false, byNet);
            File file = picRepository.getCurrent().getFile();
            WallpaperUtils.notifyResult(getApplicationContext(), file, false);
            // Only a present file updates lastSetWp, so a day that fails is tried again on the
            // next run.
            if (file != null && file.exists()) {
                WallpaperUtils.setWallpaper(getApplicationContext(), file);
                preferences.save("lastSetWp", System.currentTimeMillis());
            }

            // Reached whether or not a file was set; false means the job is not retried.
            jobFinished(params, false);
        }
    }
}
