/*
 * Checks Mini_StyleActivity on a 400×300 JPEG with a grey left half and a red right half, opened
 * with the extras MainActivity's Next sends. Each test starts once both filter entries are built.
 * Taps go through tap(), which waits on the activity's nowProcessing flag and returns the bitmap
 * now shown. The tests cover restoring the passed view, filter toggling and reuse of results,
 * swipe blending, an undecodable file, the colour button, saving with its media scan, the rate
 * dialog and the up arrow.
 */
package com.brivivio.sketcharteffect.sketchphotomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brivivio.sketcharteffect.R;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StyleTest {
    /**
     * The grey half should stay grey under any filter, and the red half gives a red-green gap
     * large enough to tell colour from grey.
     */
    private static final int GREY = Color.rgb(128, 128, 128);
    private static final int RED = Color.rgb(192, 48, 48);

    /**
     * Kept so that tests can recreate the activity.
     */
    private ActivityController<Mini_StyleActivity> controller;
    private Mini_StyleActivity activity;
    /**
     * One LinearLayout per filter; its first child is the thumbnail that is tapped.
     */
    private LinearLayout filters;

    @Before
    public void open() throws Exception {
        // One minute old, in a Camera folder; only this file matters here.
        String path = GalleryTest.photo("Camera/pic.jpg", GREY, RED, 400, 300, 1);
        Host.prepare(true);
        // The same keys that GalleryTest's Next test reads from MainActivity's intent.
        Intent intent = new Intent().putExtra("path", path).putExtra("center_x", 200f).putExtra("center_y", 150f)
                .putExtra("scale", 0.8f).putExtra("save", false);
        controller = Robolectric.buildActivity(Mini_StyleActivity.class, intent).setup();
        activity = controller.get();
        filters = activity.findViewById(R.id.style_container);
        // Two children means the Pencil and Color Pencil entries are both in place.
        Host.settle(activity, () -> filters.getChildCount() == 2);
    }

    /** Taps the thumbnail of the i-th filter and waits for its result. */
    private Bitmap tap(int i) throws Exception {
        ((LinearLayout) filters.getChildAt(i)).getChildAt(0).performClick();
        // The activity's public flag, read directly; it is cleared once a filter run ends.
        Host.settle(activity, () -> !activity.nowProcessing);
        return shown();
    }

    private Bitmap shown() {
        // The picture view is expected to hold a BitmapDrawable, whose bitmap is returned as-is so
        // tests can compare by identity.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.picture_view)).getDrawable()).getBitmap();
    }

    private static void assertGrey(int pixel) {
        // Grey means all three channels lie within 2 of each other.
        assertEquals(Color.red(pixel), Color.green(pixel), 2);
        assertEquals(Color.blue(pixel), Color.green(pixel), 2);
    }

    private void touch(int action, float x) {
        // Down time and event time are the same; only x varies, at a fixed y of 100 with no meta
        // state.
        long now = SystemClock.uptimeMillis();
        activity.findViewById(R.id.picture_view).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 100, 0));
    }

    @Test
    public void opensOnThePassedViewWithOneThumbnailPerFilter() {
        SubsamplingScaleImageView preview = activity.findViewById(R.id.pre_view);
        Host.draw(activity);
        assertEquals(0.8f, preview.getScale(), 0.001);
        assertEquals(200, preview.getCenter().x, 1);
        assertEquals(150, preview.getCenter().y, 1);
        assertEquals("Pencil", ((TextView) filters.getChildAt(0).findViewById(R.id.filterText)).getText().toString());
        assertEquals("Color Pencil", ((TextView) filters.getChildAt(1).findViewById(R.id.filterText)).getText().toString());
        assertTrue(((ImageView) ((LinearLayout) filters.getChildAt(1)).getChildAt(0)).getDrawable() != null);
    }

    @Test
    public void aFilterShowsTheSketchOfThePreviewedPhotoAndATapAgainTheSelfSame() throws Exception {
        View colorBtn = activity.findViewById(R.id.colorBtn);
        assertEquals(View.INVISIBLE, colorBtn.getVisibility());

        // Pencil keeps the 400×300 size and turns the red pixel at (300, 150) into a grey of about
        // 91.
        Bitmap grey = tap(0);
        assertEquals(400, grey.getWidth());
        assertEquals(300, grey.getHeight());
        assertGrey(grey.getPixel(300, 150));
        assertEquals(91, Color.red(grey.getPixel(300, 150)), 4);
        // The colour and share controls appear only while a filter is on.
        assertEquals(View.VISIBLE, colorBtn.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_share).getVisibility());

        // A second tap on the same filter switches it off and shows the photo again.
        Bitmap photo = tap(0);
        assertEquals(RED, photo.getPixel(300, 150), 0x040404);
        assertEquals(View.INVISIBLE, colorBtn.getVisibility());

        Bitmap colored = tap(1);
        assertTrue(Color.red(colored.getPixel(300, 150)) > Color.green(colored.getPixel(300, 150)) + 100);
        tap(1);
        // Taps 549, 551 and 552 switch Color Pencil on, off and on; assertSame shows the third tap
        // reuses the first result instead of recomputing it.
        assertSame(colored, tap(1));
        assertNotSame(grey, colored);
        tap(1);
        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(100);
        // After the off-tap at 554 no filter is on, and moving the seek bar leaves that very photo
        // bitmap shown.
        assertSame(photo, shown());
    }

    @Test
    public void swipingBlendsPhotoAndSketch() throws Exception {
        tap(0);
        TextView percent = activity.findViewById(R.id.mixed_text);
        touch(MotionEvent.ACTION_DOWN, 200);
        touch(MotionEvent.ACTION_MOVE, 170);
        // A 30-pixel drag to the left, from x 200 to 170, sets the seek bar to 245 and the label
        // to 96%.
        assertEquals(245, ((SeekBar) activity.findViewById(R.id.seekBar)).getProgress());
        assertEquals(View.VISIBLE, percent.getVisibility());
        assertEquals("96%", percent.getText().toString());
        int pixel = shown().getPixel(300, 150);
        // The blend lets some red back through, so red exceeds green.
        assertTrue(Color.red(pixel) > Color.green(pixel) + 3);

        touch(MotionEvent.ACTION_UP, 170);
        // Lifting the finger hides the label.
        assertEquals(View.GONE, percent.getVisibility());

        controller.recreate();
        // After recreation the preview is visible again.
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.pre_view).getVisibility());
    }

    @Test
    public void aPhotoThatCannotBeDecodedLeavesTheFiltersFree() throws Exception {
        // Overwrites the photo with text so that decoding fails; the toast and the flag are
        // checked at once, with no settle.
        Files.write(new File(activity.getIntent().getStringExtra("path")).toPath(), "not a photo".getBytes());
        ((LinearLayout) filters.getChildAt(0)).getChildAt(0).performClick();
        assertEquals("Fail to load image", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.nowProcessing);
    }

    @Test
    public void colourButtonColoursTheSketchFromThePhotoAndBack() throws Exception {
        tap(0);
        View colorBtn = activity.findViewById(R.id.colorBtn);
        colorBtn.performClick();
        // The colour button keeps the grey half grey and brings back red in the red half.
        assertGrey(shown().getPixel(100, 150));
        assertTrue(Color.red(shown().getPixel(300, 150)) > Color.green(shown().getPixel(300, 150)) + 50);

        colorBtn.performClick();
        // A second press goes back to grey.
        assertGrey(shown().getPixel(300, 150));
    }

    @Test
    public void saveWritesTheShownImageAndHasItScanned() throws Exception {
        tap(0);
        File home = new File(Environment.getExternalStorageDirectory(), "Sketch Photo Maker");
        // A plain file with the folder's name blocks the save folder, so the save fails with a
        // toast and sends no broadcast.
        assertTrue(home.createNewFile());
        activity.findViewById(R.id.share_save).performClick();
        assertEquals("Fail to save image", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());
        // Removing the file lets the next save create the folder.
        assertTrue(home.delete());

        activity.findViewById(R.id.share_save).performClick();
        assertEquals("Sketch Image saved.", ShadowToast.getTextOfLatestToast());
        File[] saved = home.listFiles();
        assertEquals(1, saved.length);
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        // The saved JPEG is grey where the photo was red, so it holds the sketch that is shown,
        // not the photo.
        assertGrey(jpeg.getPixel(300, 150));
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
        // The media scanner is told of the new file through its file: URI.
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
    }

    /** Saves until the rate dialog is offered, as it is about every other save. */
    private Dialog saveUntilRateDialog() {
        Dialog before = ShadowDialog.getLatestDialog();
        // Stops as soon as a new dialog appears, after at most 40 saves.
        for (int i = 0; i < 40 && ShadowDialog.getLatestDialog() == before; i++) {
            activity.findViewById(R.id.share_save).performClick();
        }
        assertTrue(ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void rateDialogClosesOnLaterAndStopsOnceRated() throws Exception {
        tap(0);
        Dialog dialog = saveUntilRateDialog();
        dialog.findViewById(R.id.btnLater).performClick();
        assertFalse(dialog.isShowing());

        dialog = saveUntilRateDialog();
        // Rate us opens the https store page, unlike the menu's market: link.
        dialog.findViewById(R.id.btnRateUs).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("https://play.google.com/store/apps/details?id=com.brivivio.sketcharteffect",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Twenty more saves bring no new dialog once the user has rated.
        for (int i = 0; i < 20; i++) {
            activity.findViewById(R.id.share_save).performClick();
        }
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void upArrowGoesBack() {
        // The home item is the up arrow, and it finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
