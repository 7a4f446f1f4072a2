/*
 * Displays one saved picture, whose path arrives as the "picPath" intent extra, and acts on it
 * from the options menu. onCreate loads the picture's details and applies the stored 2d choice;
 * the menu handlers then read them. The two day items step from the picture's date, the info item
 * hands the details to a dialog, and the auto item stores its choice under "auto" and keeps the
 * JobScheduler job in step with it.
 */
package com.qualetro.cooldp;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.qualetro.cooldp.dialog.CopyrightDialog;
import com.qualetro.cooldp.dialog.FutureDialog;
import com.qualetro.cooldp.model.PicInfo;
import com.qualetro.cooldp.service.JobSchedulerService;
import com.qualetro.cooldp.util.DateUtils;
import com.qualetro.lib.storage.Preferences;

import java.io.File;

/**
 * Shows the picture of picPath and leads to the other days, its details, the gallery and About.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Fixed job id, so scheduling again replaces the earlier job and cancel finds it.
     */
    private static final int JOB_ID = 1;

    private PicInfo picInfo;
    private Preferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        prefs = new Preferences(this, false);
        // The extra must be present, because new File(null) throws a NullPointerException.
        String picPath = getIntent().getStringExtra("picPath");
        picInfo = PicInfo.fromFile(new File(picPath));
        // With no saved "2d" choice, the picture counts as the 2d kind.
        picInfo.setOriginal(prefs.getBoolean("2d", true));
        ((ImageView) findViewById(R.id.iv_pic)).setImageBitmap(BitmapFactory.decodeFile(picPath));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.menu_auto).setChecked(prefs.getBoolean("auto"));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Read for every item, but used only by the previous-day and next-day items.
        long dateMillis = picInfo.getDate().getTime();
        switch (item.getItemId()) {
            case R.id.menu_prev_day:
                Intent intent = new Intent(this, HelloActivity.class);
                // Steps back a calendar day, so the time of day holds across a daylight-saving
                // change.
                intent.putExtra("dateMillis", DateUtils.addDays(dateMillis, -1));
                startActivity(intent);
                // This activity closes, so stepping back several days leaves no stack of old days
                // behind.
                finish();
                return true;
            case R.id.menu_next_day:
                FutureDialog futureDialog = new FutureDialog();
                Bundle bundle = new Bundle();
                bundle.putLong("dateMillis", dateMillis);
                futureDialog.setArguments(bundle);
                futureDialog.show(getSupportFragmentManager(), "futureDialog");
                return true;
            case R.id.menu_info:
                CopyrightDialog.newInstance(picInfo, true, true)
                        .show(getSupportFragmentManager(), "copyrightDialog");
                return true;
            case R.id.menu_gallery:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("cooldp://app/gallery?back=1")));
                return true;
            case R.id.menu_about:
                startActivity(new Intent(this, AboutActivity.class));
                return true;
            case R.id.menu_auto:
                // An options-menu check box doesn't flip by itself, so it is flipped here before
                // its state is saved and passed on.
                item.setChecked(!item.isChecked());
                prefs.save("auto", item.isChecked());
                scheduleAuto(item.isChecked());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * JobSchedulerService checks every hour, and sets the wallpaper once a day.
     */
    private void scheduleAuto(boolean auto) {
        JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        if (auto) {
            scheduler.schedule(new JobInfo.Builder(JOB_ID,
                    new ComponentName(this, JobSchedulerService.class))
                    .setPeriodic(AlarmManager.INTERVAL_HOUR)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .build());
        } else {
            // Cancelling when no job with this id is scheduled has no effect, so turning auto off
            // twice is fine.
            scheduler.cancel(JOB_ID);
        }
    }
}
