/*
 * Tests for the splash screen, which loads a day's picture from the local server, sets it as
 * wallpaper and opens the main screen. The start helper launches it for a given date, then grants
 * storage and answers the 2D question through PhoneHost. snackbarText waits for the snackbar that
 * each failure shows. Further tests cover the screen saver after a dismissed snackbar, going back
 * to today across a rotation, creature selection, the background gradient after a remeasure, and
 * the wording of the date hint.
 */
package com.qualetro.cooldp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.SwipeDismissBehavior;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.qualetro.cooldp.stub.PhoneHost;
import com.qualetro.cooldp.util.DateUtils;
import com.qualetro.lib.storage.Preferences;
import com.larvalabs.boo.Creature;
import com.larvalabs.boo.CreatureSelector;
import com.larvalabs.boo.ParticleSystem;
import com.larvalabs.boo.RadialGradientView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelloActivityTest {
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000.
     */
    private static final long DAY = 86400000L;

    @Rule
    public PhoneHost.Server server = new PhoneHost.Server();

    /** Starts the splash for dateMillis as a person would: permission granted, 2D question answered. */
    static ActivityController<HelloActivity> start(long dateMillis, boolean like2d) throws Exception {
        // dateMillis picks the day whose picture the splash loads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelloActivity.class)
                .putExtra("dateMillis", dateMillis);
        ActivityController<HelloActivity> controller =
                Robolectric.buildActivity(HelloActivity.class, intent).setup();
        // Captures the decor view right after setup, before the permission and 2D steps run.
        PhoneHost.screenshot(controller.get().getWindow().getDecorView(), null);
        PhoneHost.grantStorage(controller.get());
        PhoneHost.answer2d(like2d);
        return controller;
    }

    static String snackbarText(Activity activity) throws Exception {
        // The snackbar appears after a background request, so this waits until its text view
        // exists and returns its text.
        PhoneHost.waitFor(() ->
                activity.findViewById(android.support.design.R.id.snackbar_text) != null);
        return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text))
                .getText().toString();
    }

    private String failureText(long dateMillis) throws Exception {
        // Every failure case answers the 2D question with yes before reading the snackbar.
        return snackbarText(start(dateMillis, true).get());
    }

    @Test
    public void loadsTheDayPictureSetsItAndOpensMain() throws Exception {
        // Answering no to the 2D question still has to end with a picture file, the wallpaper set
        // and MainActivity started.
        HelloActivity activity = start(System.currentTimeMillis(), false).get();
        assertNotNull(activity.findViewById(R.id.tv_slogan));

        PhoneHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        File file = new File(next.getStringExtra("picPath"));
        // The expected name is cooldp_, then today's yyMMdd date, then _title_@author and the
        // extension.
        assertEquals("cooldp_" + DateUtils.formatDate(DateUtils.now(), "yyMMdd")
                + "_Morning Lake_@Carol.jpg", file.getName());
        assertTrue(file.isFile());
        // The splash finishes itself once it has started MainActivity.
        assertTrue(activity.isFinishing());

        Preferences prefs = new Preferences(activity, false);
        // 2d_chose records that the question was answered and 2d holds the answer. Reading 2d with
        // a true default proves that false was stored.
        assertTrue(prefs.getBoolean("2d_chose"));
        assertFalse(prefs.getBoolean("2d", true));
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity))
                .getBitmap(WallpaperManager.FLAG_SYSTEM);
        // Only the width is compared against the decoded file.
        assertEquals(BitmapFactory.decodeFile(file.getPath()).getWidth(), wallpaper.getWidth());
    }

    @Test
    public void eachFailureShowsItsSnackbar() throws Exception {
        String today = "今天的图片";
        // With wifi off, the no-network message is filled with today's date hint.
        PhoneHost.useWifi(false);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_no_network, today),
                failureText(System.currentTimeMillis()));
        PhoneHost.useWifi(true);
        // A fixed early time is expected to give the no-more-past message.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_no_more_past),
                failureText(1474214400000L));
        // Two days ahead is expected to give the no-more-future message.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_no_more_future),
                failureText(System.currentTimeMillis() + 2 * DAY));
        // A day for which the server has no picture gives a message counting the days back.
        assertEquals("5 天前没有图片", failureText(System.currentTimeMillis() - 4 * DAY - 3600000));
        // Stopping the server makes the request fail with the server-error message, not the
        // no-network one, since wifi is on again.
        server.api.stop();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_api_server_error, today),
                failureText(System.currentTimeMillis()));
    }

    @Test
    public void dismissingTheSnackbarStartsTheScreenSaverWhichSurvivesRotation() throws Exception {
        server.api.stop();
        ActivityController<HelloActivity> controller = start(System.currentTimeMillis(), true);
        snackbarText(controller.get());
        // The snackbar's view is two levels above its text view, and its CoordinatorLayout params
        // carry the swipe behavior.
        View bar = (View) controller.get().findViewById(android.support.design.R.id.snackbar_text)
                .getParent().getParent();
        SwipeDismissBehavior<?> behavior = (SwipeDismissBehavior<?>)
                ((CoordinatorLayout.LayoutParams) bar.getLayoutParams()).getBehavior();
        // The dismiss listener is read by reflection from the private mListener field and called
        // directly, as a completed swipe would call it.
        Field listener = SwipeDismissBehavior.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeDismissBehavior.OnDismissListener) listener.get(behavior)).onDismiss(bar);

        // Screen saver mode is detected by the window's keep-screen-on flag.
        PhoneHost.waitFor(() -> keepsScreenOn(controller.get()));
        Bundle state = new Bundle();
        // The mode is saved as isInScreenSaveMode, and recreate() must bring it back, so the new
        // activity keeps the screen on too.
        controller.saveInstanceState(state);
        assertTrue(state.getBoolean("isInScreenSaveMode"));
        controller.recreate();
        assertTrue(keepsScreenOn(controller.get()));
    }

    @Test
    public void goingBackToTodayOutlivesARotation() throws Exception {
        // Two days ahead fails. The snackbar action then loads today, and after recreate() that
        // load must still end by starting MainActivity.
        ActivityController<HelloActivity> controller = start(System.currentTimeMillis() + 2 * DAY, true);
        snackbarText(controller.get());
        controller.get().findViewById(android.support.design.R.id.snackbar_action).performClick();
        controller.recreate();
        HelloActivity activity = controller.get();
        PhoneHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Only the cooldp_ prefix with today's yyMMdd is checked, not the title or author.
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("picPath").contains(
                "cooldp_" + DateUtils.formatDate(DateUtils.now(), "yyMMdd") + "_"));
    }

    @Test
    public void aSelectedCreatureIsToldToEveryOtherOne() {
        List<Creature> creatures = new ArrayList<>();
        List<Creature> told = new ArrayList<>();
        // The creatures are added after the selector is built, and the assertion shows that it
        // still reaches them.
        CreatureSelector selector = new CreatureSelector(creatures);
        ParticleSystem group = new ParticleSystem(1080, 50f, 50f, 50f);
        for (int i = 0; i < 3; i++) {
            creatures.add(new Creature(RuntimeEnvironment.getApplication(), 50f, group, i, selector) {
                @Override
                public void onCreatureSelected(long now, Creature creature) {
                    told.add(this);
                }
            });
        }
        // Selecting the middle creature must tell each other creature once, in list order, and
        // must not tell the selected one.
        selector.select(creatures.get(1), 0);
        assertEquals(Arrays.asList(creatures.get(0), creatures.get(2)), told);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFinishedGradientStaysAfterTheViewIsMeasuredAgain() throws Exception {
        // Only create() runs, which is enough to have a context for inflating the layout.
        HelloActivity activity = Robolectric.buildActivity(HelloActivity.class).create().get();
        View view = activity.getLayoutInflater().inflate(R.layout.activity_hello, null)
                .findViewById(R.id.rgv_bg);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // Measured and laid out at 100x100 so the gradient has a size before the transition
        // starts.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        ((RadialGradientView) view).startTransition(Color.GREEN, Color.GREEN);
        // The fade runs on the wall clock.
        Thread.sleep(1600);
        view.draw(new Canvas(bitmap));
        // As after a rotation
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        view.draw(new Canvas(bitmap));
        // The center pixel must still show the final color after the second measure, so a new size
        // must not reset the finished gradient.
        assertEquals(Color.GREEN, bitmap.getPixel(50, 50));
    }

    private static boolean keepsScreenOn(Activity activity) {
        // Masks the window flags; any non-zero result means keep-screen-on is set.
        return (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void dateHintCountsDaysPastAndFuture() throws Exception {
        HelloActivity activity = Robolectric.buildActivity(HelloActivity.class).create().get();
        // getDateHint is reached by reflection with access checks lifted.
        Method hint = HelloActivity.class.getDeclaredMethod("getDateHint", long.class);
        hint.setAccessible(true);
        long now = System.currentTimeMillis();
        long hour = 3600000L;
        // An hour before now reads as today's picture and an hour after as the next one. The last
        // assertion checks that the two hints differ.
        assertEquals("今天的图片", hint.invoke(activity, now - hour));
        assertEquals("昨天的图片", hint.invoke(activity, now - DAY - hour));
        // Three days minus an hour back is expected to read as two days ago, and three days plus
        // an hour as 4 days ago.
        assertEquals("前天的图片", hint.invoke(activity, now - 3 * DAY + hour));
        assertEquals("4 天前的图片", hint.invoke(activity, now - 3 * DAY - hour));
        assertEquals("下一张图片", hint.invoke(activity, now + hour));
        assertEquals("一天后的图片", hint.invoke(activity, now + DAY + hour));
        assertEquals("三天后的图片", hint.invoke(activity, now + 4 * DAY - hour));
        assertEquals("4 天后的图片", hint.invoke(activity, now + 4 * DAY + hour));
        assertNotEquals(hint.invoke(activity, now - hour), hint.invoke(activity, now + hour));
    }
}
