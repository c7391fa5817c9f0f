package com.brivivio.sketcharteffect.sketchphotomaker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import mediastore.MediaProvider;

/**
 * The app's host under Robolectric, for the start and the tests: the device's media database
 * and storage permission, and a main loop that runs until the app's background work is done.
 */
public class Host {

    /** Registers the media database stand-in and, when asked, grants storage permission. */
    public static void prepare(boolean grantStorage) {
        // Registered under the authority "media", so the app's media queries reach MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        if (grantStorage) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Runs the main looper and draws the window, as a screen would, until done holds or about
     * ten seconds pass. Image views load only once drawn.
     */
    public static void settle(Activity activity, BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 20 ms make about ten seconds; if done never holds, this returns without
        // failing and leaves it to the caller's checks.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // Drawn after the check, so image views that load on drawing start before the next
            // idle.
            draw(activity);
            Thread.sleep(20);
        }
    }

    /** The first view of the given type in the activity's window, the action bar included. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no view of the type is found.
        return null;
    }

    /** Draws the activity's window into a bitmap. */
    public static Bitmap draw(Activity activity) {
        View window = activity.getWindow().getDecorView();
        // The window must be laid out: a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        return bitmap;
    }
}
