/*
 * Opening screen that shows an animated creature over a gradient while LoadPicTask fetches the
 * picture for dateMillis in the background. LoadPicTask also sets the picture as wallpaper and
 * keeps the screen visible for at least two seconds. On success, openMain hands the file path to
 * MainActivity and finishes. On failure, decideContent picks one of three Snackbars, and
 * dismissing any of them without pressing its action enters a screen saver. That screen saver is a
 * runnable that changes the gradient every ten seconds. Before the first load, the activity may
 * ask for storage permission and then, once only, ask whether to prefer 2D pictures. The active
 * flag stops late results and the color cycle after onDestroy.
 */
package com.qualetro.cooldp;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.qualetro.lib.storage.Preferences;
import com.qualetro.lib.util.ToastUtils;
import com.qualetro.cooldp.util.AppConfig;
import com.qualetro.cooldp.util.CommonUtils;
import com.qualetro.cooldp.util.DateUtils;
import com.qualetro.cooldp.util.PicRepository;
import com.qualetro.cooldp.util.WallpaperUtils;
import com.larvalabs.boo.CreaturesView;
import com.larvalabs.boo.RadialGradientView;

import java.io.File;
import java.util.Date;
import java.util.Random;

public class HelloActivity extends Activity {
    /**
     * Each row is a start and end color resource pair that screenSaverRunnable feeds to
     * gradientView.startTransition.
     */
    private static final int[][] gradientColors = {//共有八种渐变颜色组合
            {R.color.background_pink_start, R.color.background_pink_end},
            {R.color.background_yellow_start, R.color.background_yellow_end},
            {R.color.background_blue_start, R.color.background_blue_end},
            {R.color.background_green_start, R.color.background_green_end},
            {R.color.background_orange_start, R.color.background_orange_end},
            {R.color.background_purple_start, R.color.background_purple_end},
            {R.color.background_red_start, R.color.background_red_end},
            {R.color.background_teal_start, R.color.background_teal_end}
    };
    private RadialGradientView gradientView;//实现背景渐变的视图布局
    private CreaturesView creaturesView;//实现精灵动画的视图布局
    /**
     * Starts at 2, so the first screen-saver color is never row 2.
     */
    private int lastColorIndex = 2;//上一次的颜色下标
    private Preferences prefs = null;
    private PicRepository picRepository = null;//图片的仓库

    /**
     * Date of the picture to load. It starts as now, is then replaced by the intent extra and then
     * by saved state, and the go-back action resets it to now.
     */
    private long dateMillis = System.currentTimeMillis();
    /**
     * Stays null when the load gives no file, which makes decideContent show an error Snackbar
     * instead of opening MainActivity.
     */
    private File picFile = null;

    private boolean inScreenSaver = false;//是否处于屏幕保护模式
    /**
     * Cleared in onDestroy. Both screenSaverRunnable and onPicLoaded check it so they stop
     * touching views after destruction.
     */
    private boolean active = true;

    /**
     * Static, so it is shared by every instance. Runnables posted to it keep running until they
     * see active is false.
     */
    private static Handler handler = new Handler();
    private Runnable screenSaverRunnable = new Runnable() {//屏幕保护：定时切换背景颜色
        @Override
        public void run() {//不断更改背景颜色
            if (!active) {
                return;
            }

            Log.d("COOLDP", "screenSaverRunnable");
            int index;
            while ((index = new Random().nextInt(gradientColors.length)) == lastColorIndex);
            lastColorIndex = index;
            gradientView.startTransition(
                    getResources().getColor(gradientColors[index][0]),
                    getResources().getColor(gradientColors[index][1]));

            // Re-posts itself every 10 seconds. The chain ends on the first run after active
            // becomes false.
            handler.postDelayed(this, 10000);
        }
    };

    private class LoadPicTask extends AsyncTask<String, Void, File> {//异步加载图片
        /**
         * Set when the task object is built. Each retry creates a new task, so each attempt gets
         * its own two-second minimum.
         */
        private long startTime = System.currentTimeMillis();//任务创建的时间

        @Override
        protected File doInBackground(String... params) {
            return loadPic(params);
        }

        @Override
        protected void onPostExecute(File file) {
            onPicLoaded(file);
        }

        /**
         * Runs off the main thread. A new visitor has no "2d" key and gets the default true. The
         * wifi state is passed to load.
         */
        protected File loadPic(String[] args) {
            boolean prefer2d = prefs.getBoolean("2d", true);//默认偏好为展示二次元图片
            boolean haveWifi = CommonUtils.isWifi(HelloActivity.this);

            picRepository.load(new Date(dateMillis), prefer2d, false, haveWifi);//加载图片

            File file = picRepository.getCurrent().getFile();//获得当前的图片

            WallpaperUtils.setWallpaper(HelloActivity.this, file, false);

            //保证从开始显示到图片加载成功的逻辑执行时间不少于两秒
            long aliveTime = System.currentTimeMillis() - startTime;
            // For example, if loading took 500 ms, the thread sleeps 1500 ms. If it took 2000 ms
            // or more, it does not sleep.
            if (aliveTime < 2000) {
                SystemClock.sleep(2000 - aliveTime);//休眠补足剩余时间
            }

            return file;
        }

        /**
         * Runs on the main thread. If the activity was destroyed meanwhile, the result is dropped.
         */
        protected void onPicLoaded(File file) {
            super.onPostExecute(file);

            if (!active) {
                return;
            }

            picFile = file;

            decideContent();
            Log.d("COOLDP", "HelloActivity LoadPicTask: " +
                    (System.currentTimeMillis() - startTime) + "ms");
        }
    }

    /**
     * 获得加载失败时的日期提示
     * @param beginTimeMillis 图片日期的毫秒数
     */
    private String getDateHint(long beginTimeMillis) {
        // Picks a hint from a string array that needs at least nine entries, with index 4 as the
        // centre. For a past date, days rounds up: a diff of 0 ms up to exactly one day gives days
        // 1 and index 5, and from 4 days on index 8 is formatted with the day count. For a future
        // date, a diff under one day gives index 4, one day gives index 3, and from 4 days on
        // index 0 is formatted with the count.
        String[] hintArr = getResources().getStringArray(R.array.toast_failed_get_pic);
        long diffTime = DateUtils.now().getTime() - beginTimeMillis;
        String hint;
        if (diffTime >= 0) {//过去的日期
            int days = (int) ((diffTime - 1) / 86400000L) + 1;
            int index = days + 4;
            hint = index >= 8 ? String.format(hintArr[8], days) : hintArr[index];
        } else {//未来的日期
            int days = (int) ((-diffTime + 1) / 86400000L);
            int index = 4 - days;
            hint = index <= 0 ? String.format(hintArr[0], days) : hintArr[index];
        }

        return hint;
    }

    /**
     * 获得没有图片时的日期提示
     * @param beginTimeMillis 图片日期的毫秒数
     */
    private String getNoImageHint(long beginTimeMillis) {
        // Uses the same day-to-index mapping as getDateHint, applied to the toast_no_img array.
        String[] hintArr = getResources().getStringArray(R.array.toast_no_img);
        long diffTime = DateUtils.now().getTime() - beginTimeMillis;
        String hint;
        if (diffTime >= 0) {//过去的日期
            int days = (int) ((diffTime - 1) / 86400000L) + 1;
            int index = days + 4;
            hint = index >= 8 ? String.format(hintArr[8], days) : hintArr[index];//将数值填充到预设的文本
        } else {//未来的日期
            int days = (int) ((-diffTime + 1) / 86400000L);
            int index = 4 - days;
            hint = index <= 0 ? String.format(hintArr[0], days) : hintArr[index];
        }

        return hint;
    }

    /**
     * 恢复保存的状态
     */
    private void restoreState(Bundle savedInstanceState) {
        // A null bundle on a fresh start keeps the values that initViews set.
        if (savedInstanceState != null) {
            dateMillis = savedInstanceState.getLong("dateMillis",
                    System.currentTimeMillis());
            inScreenSaver = savedInstanceState.getBoolean("isInScreenSaveMode", false);
        }
    }

    /**
     * 进入图片展示为主的Main Activity并传递加载好的图片的路径
     * @param file 当前生效的图片
     */
    private void openMain(final File file) {
        // The slogan fades over 600 ms and the switch happens after 800 ms, so the fade has
        // finished before MainActivity appears.
        creaturesView.setAsleep(true);
        findViewById(R.id.tv_slogan).animate().alpha(0).setDuration(600).start();

        creaturesView.postDelayed(new Runnable() {//延时切换到主的 Activity
            @Override
            public void run() {
                creaturesView.setVisibility(View.GONE);

                Intent intent = new Intent(HelloActivity.this, MainActivity.class);
                // MainActivity receives the loaded picture's path under the "picPath" extra.
                intent.putExtra("picPath", file.getPath());
                startActivity(intent);

                finish();
                // Replaces the default transition with a cross-fade.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }, 800);
    }

    /**
     * 显示 Snackbar 说明加载失败的问题，可重试
     */
    private void showErrorSnackbar(String text) {
        if (text == null) {
            text = "";
        }

        // A one-element array so the anonymous listeners can change the flag. The Snackbar also
        // calls onDismissed after its action is pressed, and the flag stops that dismissal from
        // entering the screen saver.
        final boolean[] clicked = {false};

        Snackbar.make(findViewById(R.id.coordinator_layout), text, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.action_retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clicked[0] = true;
                        // The retry reloads the same dateMillis.
                        new LoadPicTask().execute();
                    }
                })
                .setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        if (!clicked[0]) {
                            enterScreenSaver();
                        }
                    }
                })
                .show();
    }

    /**
     * 显示 Snackbar，可回到今天重新加载图片
     */
    private void showGoBackSnackbar(String text) {
        if (text == null) {
            text = "";
        }

        final boolean[] clicked = {false};

        Snackbar.make(findViewById(R.id.coordinator_layout), text, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.action_go_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clicked[0] = true;
                        // Going back moves dateMillis to the current time before reloading.
                        dateMillis = System.currentTimeMillis();
                        new LoadPicTask().execute();
                    }
                })
                .setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        if (!clicked[0]) {
                            enterScreenSaver();
                        }
                    }
                })
                .show();
    }

    /**
     * 显示 Snackbar 退出 App
     */
    private void showExitSnackbar(String text) {
        if (text == null) {
            text = "";
        }

        final boolean[] clicked = {false};

        Snackbar.make(findViewById(R.id.coordinator_layout), text, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.action_exit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clicked[0] = true;
                        // The exit action only finishes. The dismiss callback skips the screen
                        // saver because clicked is set.
                        finish();
                    }
                })
                .setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        if (!clicked[0]) {
                            enterScreenSaver();
                        }
                    }
                })
                .show();
    }

    /**
     * 初始化页面与图片加载器，以及日夜主题处理
     */
    private void initViews() {
        prefs = new Preferences(this, false);
        picRepository = new PicRepository(this);

        // At night the day gradient view is removed and the second one is shown, and the slogan
        // gets the night color.
        if (DateUtils.isNight()) {
            ViewGroup coordinatorLayout = (ViewGroup) findViewById(R.id.coordinator_layout);
            coordinatorLayout.removeView(findViewById(R.id.rgv_bg));

            gradientView = (RadialGradientView) findViewById(R.id.rgv_bg2);
            gradientView.setVisibility(View.VISIBLE);

            TextView tv_slogan = (TextView) findViewById(R.id.tv_slogan);
            tv_slogan.setTextColor(CommonUtils.getColor(this, R.color.color_slogan_night));
        } else {
            gradientView = (RadialGradientView) findViewById(R.id.rgv_bg);
        }
        creaturesView = (CreaturesView) this.findViewById(R.id.creature_view);
        // A missing "dateMillis" extra means the current time.
        dateMillis = this.getIntent().getLongExtra("dateMillis",
                System.currentTimeMillis());
    }

    /**
     * 权限询问后的逻辑
     */
    private void startNextStep() {
        // A restored screen-saver state skips loading. Without a stored "2d_chose", the 2D dialog
        // opens after 400 ms and starts the load itself. Otherwise the load starts directly.
        if (inScreenSaver) {
            enterScreenSaver();
        } else if (!prefs.contains("2d_chose")) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    show2dDialog();
                }
            }, 400);
        } else {
            new LoadPicTask().execute();
        }
    }

    /**
     * 根据加载结果处理页面交互
     */
    private void decideContent() {//在LoadPicTask的onPostExecute中已经判断非 active
        // The order of checks decides which message wins. For example, with no network, a date
        // before the cutoff still gets the no-network error rather than the no-more-past message.
        if (picFile != null) {
            openMain(picFile);
        } else if (!picRepository.hasNetwork()) {
            showErrorSnackbar(getString(R.string.toast_no_network, getDateHint(dateMillis)));
        } else if (picRepository.hasApiError()) {
            showErrorSnackbar(getString(R.string.toast_api_server_error, getDateHint(dateMillis)));
        } else if (picRepository.hasCdnError()) {
            showErrorSnackbar(getString(R.string.toast_cdn_server_error, getDateHint(dateMillis)));
        } else if (dateMillis < 1474214400352L) {//早于可浏览的最早日期
            showGoBackSnackbar(getString(R.string.toast_no_more_past));
        } else if (dateMillis >= DateUtils.addDays(DateUtils.now(), 1).getTime()) {
            showGoBackSnackbar(getString(R.string.toast_no_more_future));
        } else if (picRepository.hasNoImage()) {
            showExitSnackbar(getNoImageHint(dateMillis));
        } else {
            // Fallback when no specific cause was reported.
            showErrorSnackbar(getString(R.string.toast_failed, getDateHint(dateMillis)));
        }
    }

    /**
     * 进入屏幕保护
     */
    private void enterScreenSaver() {
        // The flag is saved in onSaveInstanceState, so a recreated activity goes straight back
        // here through startNextStep.
        inScreenSaver = true;//修改记录状态
        findViewById(R.id.tv_slogan).animate().alpha(0).setDuration(600).start();
        // The screen saver keeps the display on and dims the system bars with the low-profile
        // flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Runs the first color change at once. Each run then schedules the next.
        handler.post(screenSaverRunnable);

        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() |
                View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    /**
     * 询问是否喜欢二次元
     */
    private void show2dDialog() {
        // Both buttons store "2d_chose", so the question is not asked again. The dismiss listener
        // starts the load however the dialog closes. If it closes without a button, nothing is
        // stored, "2d" keeps its default of true, and the next launch asks again.
        AlertDialog.Builder builder = new AlertDialog.Builder(HelloActivity.this)
                .setMessage(getString(R.string.ask_2d))
                .setPositiveButton(getString(R.string.dlg_bt_2d_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.putBoolean("2d_chose", true)
                                .putBoolean("2d", true)
                                .apply();
                    }
                })
                .setNegativeButton(R.string.dlg_bt_2d_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.putBoolean("2d_chose", true)
                                .putBoolean("2d", false)
                                .apply();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        new LoadPicTask().execute();
                    }
                });
        builder.create().show();
    }

    /**
     * On first creation "dateMillis" comes from the intent; after recreation the saved value
     * replaces it.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hello);

        initViews();
        // After initViews, so that a saved date replaces the intent's.
        restoreState(savedInstanceState);

        // On Android M and later, without storage write permission, the app asks for it first, and
        // startNextStep then runs from onRequestPermissionsResult.
        if (AppConfig.sdkVersion >= Build.VERSION_CODES.M &&
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        } else {
            startNextStep();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the color chain and any late LoadPicTask result from touching this activity.
        active = false;//停止屏幕保护与加载结果的处理

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
                // An empty result, as from a cancelled request, counts as denied. Either way the
                // app shows the toast only on denial and then goes on to startNextStep.
                if (grantResults.length == 0 ||
                        grantResults[0] == PackageManager.PERMISSION_DENIED) {//写入权限被拒
                    ToastUtils.show(this, R.string.toast_no_permission, true);
                }
                startNextStep();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both keys are the ones restoreState reads back.
        outState.putLong("dateMillis", dateMillis);
        outState.putBoolean("isInScreenSaveMode", inScreenSaver);
    }
}
