// Stand-in for the phone that hosts the app, with Robolectric as its system. It starts the stub
// server, launches the manifest's launcher activity, does what a person and the phone do there
// (grants the storage permission, is on Wi-Fi, answers the 2D question) and writes a PNG
// screenshot of each screen it passes to target/screenshots. Run: mvn -B test -Dtest=PhoneHost
package com.qualetro.cooldp.stub;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneHost {
    /** Starts the stub server and points the app's server setting at it. */
    public static ApiServer startServer(File dataFile) throws IOException {
        ApiServer server = ApiServer.start(0, dataFile);
        System.setProperty("cooldp.api", server.baseUrl());
        return server;
    }

    /** Runs the stub server on its data file around each test, with the phone on Wi-Fi. */
    public static class Server extends ExternalResource {
        public ApiServer api;

        @Override
        protected void before() throws IOException {
            api = startServer(new File("stubs/server/data.json"));
            useWifi(true);
        }

        @Override
        protected void after() {
            api.stop();
        }
    }

    public static void useWifi(boolean wifi) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication()
                .getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE,
                0, true, NetworkInfo.State.CONNECTED));
    }

    /** The person grants the storage permission that the activity asked for. */
    public static void grantStorage(Activity activity) {
        shadowOf(activity).getNextStartedActivity();
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(activity).grantPermissions(permissions);
        activity.onRequestPermissionsResult(0, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** Lets the main looper run, in steps of 100 ms, until done holds (20 s at most). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Waits for the first-run 2D question and answers it. */
    public static void answer2d(boolean like) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(
                like ? Dialog.BUTTON_POSITIVE : Dialog.BUTTON_NEGATIVE).performClick();
    }

    /** Draws the view, which also runs its onDraw, and writes it when file is not null. */
    public static void screenshot(View view, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        if (file != null) {
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        }
    }

    @Test
    public void start() throws Exception {
        ApiServer server = startServer(new File("stubs/server/data.json"));
        useWifi(true);
        File folder = new File("target/screenshots");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
                launch).setup().get();
        screenshot(splash.getWindow().getDecorView(), null);
        grantStorage(splash);
        answer2d(true);
        for (int frame = 0; frame < 120; frame++) {
            screenshot(splash.getWindow().getDecorView(), null);
            Thread.sleep(10);
        }
        screenshot(splash.getWindow().getDecorView(), new File(folder, "1-splash.png"));

        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Picture: " + next.getStringExtra("picPath"));
        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
                next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(main.getWindow().getDecorView(), new File(folder, "2-main.png"));
        server.stop();
    }
}
