/*
 * Checks MainActivity under Robolectric against three JPEGs that are written before each test into
 * two folders, with staggered ages. The tests check the action bar's folder list, the newest-first
 * grid and the preview of the newest photo. They also check the storage-permission request and its
 * denial, a picked folder surviving recreation, a tap on a grid cell, the Next button's intent,
 * and the rate and share menu items. Helpers read the spinner and the private photo list, and Host
 * waits for images to load.
 */
package com.brivivio.sketcharteffect.sketchphotomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.brivivio.sketcharteffect.R;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Absolute paths of the three photos, rewritten before each test by photos().
     */
    private String beach, hill, cat;

    /** Writes a JPEG under external storage, left half and right half in the given colours. */
    static String photo(String path, int left, int right, int width, int height, int minutesOld) throws Exception {
        // Resolves against Robolectric's external storage directory, the same root that Start
        // copies a folder of photos into.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // The parent folder's name is what the action bar's list shows, as the first test checks
        // with Holidays and Family.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        Paint paint = new Paint();
        paint.setColor(right);
        // Paints only the right half; for a width of 400 the rectangle spans x 200 to 400.
        new Canvas(bitmap).drawRect(width / 2, 0, width, height, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy, so decoded colours come back close to, not equal to, the ones
            // painted; the style tests compare with tolerances for that reason.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Backdates the file; the L keeps the product in long. With ages of 30, 20 and 10 minutes,
        // beach is oldest and cat newest, which gives the grid order cat, hill, beach.
        file.setLastModified(System.currentTimeMillis() - minutesOld * 60000L);
        return file.getAbsolutePath();
    }

    @Before
    public void photos() throws Exception {
        // The widths tell the photos apart in the preview: cat is 300 wide and beach 400, which
        // the tests read through getSWidth.
        beach = photo("Holidays/beach.jpg", Color.BLUE, Color.BLUE, 400, 300, 30);
        hill = photo("Holidays/hill.jpg", Color.GREEN, Color.GREEN, 320, 240, 20);
        cat = photo("Family/cat.jpg", Color.RED, Color.RED, 300, 400, 10);
    }

    /**
     * The spinner has no id here, so it is found by type in the window, action bar included.
     */
    private static List<String> folders(MainActivity activity) {
        SpinnerAdapter adapter = Host.find(activity.getWindow().getDecorView(), Spinner.class).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add((String) adapter.getItem(i));
        }
        return names;
    }

    private static List<String> grid(MainActivity activity) {
        // Reads the activity's private photo list by reflection; it stays null while storage
        // access is not granted.
        return ReflectionHelpers.getField(activity, "mPhotoList");
    }

    private static SubsamplingScaleImageView preview(MainActivity activity) {
        return activity.findViewById(R.id.galleryImageView);
    }

    /**
     * Grants storage, launches, and waits until the preview has decoded an image, so callers see a
     * finished screen.
     */
    private static MainActivity start() throws Exception {
        Host.prepare(true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Host.settle(activity, preview(activity)::isImageLoaded);
        return activity;
    }

    @Test
    public void startListsFoldersAndPreviewsTheNewestPhoto() throws Exception {
        MainActivity activity = start();
        List<String> folders = folders(activity);
        // The first entry is always Gallery; the folders after it are compared as a set because
        // their order is not fixed.
        assertEquals("Gallery", folders.get(0));
        assertEquals(new HashSet<>(Arrays.asList("Holidays", "Family")), new HashSet<>(folders.subList(1, folders.size())));
        assertEquals(Arrays.asList(cat, hill, beach), grid(activity));
        // 300 is cat's width, so the preview opens on the newest photo.
        assertEquals(300, preview(activity).getSWidth());
    }

    @Test
    public void storagePermissionIsAskedForAndADenialIsToldOf() throws Exception {
        // Without permission the activity asks for it and loads no photo list.
        Host.prepare(false);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        assertNull(grid(activity));

        // A denial, delivered with request code 1, shows the toast and still leaves the list
        // unloaded.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Access Storage Denied", ShadowToast.getTextOfLatestToast());
        assertNull(grid(activity));

        // Storage is granted before the granted result arrives, and the list is asserted at once
        // with no settle, so it is loaded inside the callback.
        Host.prepare(true);
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList(cat, hill, beach), grid(activity));
    }

    @Test
    public void pickedFolderShowsOnlyItsPhotosAndSurvivesRecreation() throws Exception {
        Host.prepare(true);
        // Built through a controller, and not setupActivity, so that the same activity can be
        // recreated below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Spinner list = Host.find(controller.get().getWindow().getDecorView(), Spinner.class);
        // Selects Holidays by its index in the list, so the test does not depend on the folder
        // order.
        list.setSelection(folders(controller.get()).indexOf("Holidays"));
        // Idling lets the selection callback run and refill the grid.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(hill, beach), grid(controller.get()));

        // Recreation destroys and rebuilds the activity; the grid still holding only Holidays
        // shows that the chosen folder is carried across.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(hill, beach), grid(controller.get()));
    }

    @Test
    public void tappingAGridPhotoPreviewsIt() throws Exception {
        MainActivity activity = start();
        // The recycler's first child and, below, the third child of its first cell; the expected
        // width of 400 shows that this cell is beach, the oldest photo.
        ViewGroup rows = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.recyclerview)).getChildAt(0);
        ((ViewGroup) rows.getChildAt(0)).getChildAt(2).performClick();
        Host.settle(activity, () -> preview(activity).isImageLoaded());
        assertEquals(400, preview(activity).getSWidth());
    }

    @Test
    public void nextOpensTheFilterScreenOnceThePreviewIsReady() throws Exception {
        Host.prepare(true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View next = activity.findViewById(R.id.nextBtn);
        // Before the preview has loaded, Next starts nothing.
        next.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        Host.settle(activity, preview(activity)::isImageLoaded);
        next.performClick();
        // After loading, Next passes cat's path plus the preview's exact center and scale, so the
        // filter screen can open on the same view.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        PointF center = preview(activity).getCenter();
        assertEquals(Mini_StyleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(cat, intent.getStringExtra("path"));
        // The default of -1 makes a missing extra fail, and the delta of 0 demands an exact copy.
        assertEquals(center.x, intent.getFloatExtra("center_x", -1), 0);
        assertEquals(center.y, intent.getFloatExtra("center_y", -1), 0);
        assertEquals(preview(activity).getScale(), intent.getFloatExtra("scale", -1), 0);
        // Comparing with Boolean.FALSE checks that the extra is a boolean false, not merely
        // absent.
        assertEquals(Boolean.FALSE, intent.getExtras().get("save"));
    }

    @Test
    public void menuRatesAndShares() throws Exception {
        Host.prepare(true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);

        activity.onOptionsItemSelected(menu.findItem(R.id.rate));
        // Rate opens the market: link to the app.
        assertEquals("market://details?id=com.brivivio.sketcharteffect", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.onOptionsItemSelected(menu.findItem(R.id.share));
        // Share wraps its text intent in a chooser; the store link is checked inside the wrapped
        // intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.brivivio.sketcharteffect"));

        // Makes Robolectric throw when no activity can take an intent, so the toast shows that the
        // app handles a failed rate link.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.onOptionsItemSelected(menu.findItem(R.id.rate));
        assertEquals("You don't have Google Play installed or Internet connection", ShadowToast.getTextOfLatestToast());
    }
}
