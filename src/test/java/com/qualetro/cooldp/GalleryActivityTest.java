package com.qualetro.cooldp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import com.qualetro.cooldp.adapter.ImageAdapter;
import com.qualetro.cooldp.stub.PhoneHost;
import com.squareup.picasso.Transformation;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    @Rule
    public PhoneHost.Server server = new PhoneHost.Server();

    @Before
    public void setUp() throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "CoolDP");
        folder.mkdirs();
        // The gif is the only animated entry, so the animated filter shows 1 cell and the other
        // filter shows 2.
        for (String name : new String[]{"cooldp_170604_雨季_@Mallory.jpg",
                "cooldp_170605_晴天_@Bob.jpg", "cooldp_170606_跳舞_@Eve.gif"}) {
            // The tests only look at names and counts, so each file holds a single byte.
            Files.write(new File(folder, name).toPath(), new byte[1]);
        }
    }

    /** Starts the gallery by its link, as the main screen does. */
    private static GalleryActivity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Resolving the intent first checks that the manifest sends this link to GalleryActivity,
        // not only that the activity can be built.
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name;
        assertEquals(GalleryActivity.class.getName(), name);
        return Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
    }

    private static RecyclerView showsCells(GalleryActivity activity, int count) throws Exception {
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Waits until both the adapter count and the laid-out children match, because the list
        // loads in the background and layout follows later.
        PhoneHost.waitFor(() -> grid.getAdapter().getItemCount() == count
                && grid.getChildCount() == count);
        return grid;
    }

    /** The real options menu, which the activity doesn't pass to its shadow. */
    private static Menu menu(GalleryActivity activity) {
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    @Test
    public void filtersThePicturesAndOpensTheTappedOne() throws Exception {
        GalleryActivity activity = open("cooldp://app/gallery?back=1");
        RecyclerView grid = showsCells(activity, 3);
        // With no filter parameter the all filter starts checked.
        assertTrue(menu(activity).findItem(R.id.menu_filter_all).isChecked());

        menu(activity).performIdentifierAction(R.id.menu_filter_anim, 0);
        // A tap on a row before the grid lays out its new list opens nothing.
        grid.getChildAt(0).findViewById(R.id.view_cover).performClick();
        showsCells(activity, 1);
        menu(activity).performIdentifierAction(R.id.menu_filter_not_anim, 0);
        showsCells(activity, 2);
        assertTrue(menu(activity).findItem(R.id.menu_filter_not_anim).isChecked());

        // Position 1 among the two still pictures is the 170604 file, as the title and date
        // checked below show.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.view_cover).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("copyrightDialog")).getDialog();
        TextView date = (TextView) dialog.findViewById(R.id.tv_date);
        // The details load in the background, asking the server.
        PhoneHost.waitFor(() -> date.length() > 10);
        assertEquals("雨季", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // The date starts with the file's 170604 date as yyyy-MM-dd and runs past its 10
        // characters once the server's suffix arrives.
        assertTrue(dialog.isShowing() && date.getText().toString().startsWith("2017-06-04 "));
    }

    @Test
    public void linkSetsTheFilterOrTheFolder() throws Exception {
        // filter=0 selects the animated filter, leaving only the gif.
        GalleryActivity activity = open("cooldp://app/gallery?filter=0");
        showsCells(activity, 1);
        assertTrue(menu(activity).findItem(R.id.menu_filter_anim).isChecked());

        File empty = Files.createTempDirectory("empty").toFile();
        // dir points the gallery at a folder with no pictures. That should show a toast, an empty
        // grid and a hidden first menu item.
        activity = open("cooldp://app/gallery?dir=" + Uri.encode(empty.getPath()));
        // The toast comes after the background scan, so the test waits for it.
        PhoneHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.toast_empty_gallery),
                ShadowToast.getTextOfLatestToast());
        showsCells(activity, 0);
        assertFalse(menu(activity).getItem(0).isVisible());
    }

    @Test
    public void squareTransformScalesAndCrops() throws Exception {
        // SquareTransform is an inner class of ImageAdapter, so its constructor takes the
        // enclosing adapter as its parameter.
        Constructor<?> constructor = Class.forName(ImageAdapter.class.getName() + "$SquareTransform")
                .getDeclaredConstructor(ImageAdapter.class);
        // Lifts access checks so the nested class's constructor can be called from the test.
        constructor.setAccessible(true);
        Transformation square = (Transformation) constructor.newInstance(
                new ImageAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>()));

        // Drops (1000 - 300) / 2 rows, from the top only.
        Bitmap tall = Bitmap.createBitmap(100, 1000, Bitmap.Config.ARGB_8888);
        Bitmap result = square.transform(tall);
        assertEquals("100x650", result.getWidth() + "x" + result.getHeight());
        // The transform recycles its input after producing the new bitmap, so the source can't be
        // used afterwards.
        assertTrue(tall.isRecycled());

        // Scales to 512x51, then drops (512 - 153) / 2 columns, from the left only.
        result = square.transform(Bitmap.createBitmap(1000, 100, Bitmap.Config.ARGB_8888));
        // (512 - 153) / 2 rounds down to 179, and 512 - 179 = 333.
        assertEquals("333x51", result.getWidth() + "x" + result.getHeight());
    }
}
