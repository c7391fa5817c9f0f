package com.brivivio.sketcharteffect.sketchphotomaker;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.brivivio.sketcharteffect.R;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start: runs MainActivity under Robolectric, its host here, on the photos of a folder
 * (-Dphotos=DIR; each subfolder is a gallery folder), prints the action bar's folder list and the
 * grid's photo paths, and writes a PNG of the window (-Dpng=FILE, target/start.png unless given).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // -Dphotos must be given, or new File(null) throws; the copy comes first so the photos are
        // in place before the activity lists them.
        FileUtils.copyDirectory(new File(System.getProperty("photos")), Environment.getExternalStorageDirectory());
        Host.prepare(true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        final SubsamplingScaleImageView preview = activity.findViewById(R.id.galleryImageView);
        // Read by reflection, so renaming mPhotoList in MainActivity breaks this.
        final List<String> photos = ReflectionHelpers.getField(activity, "mPhotoList");
        final View grid = activity.findViewById(R.id.recyclerview);
        // An empty folder has no preview to load, so only the grid is waited for then.
        Host.settle(activity, () -> shown(grid) && (photos.isEmpty() || preview.isImageLoaded()));

        SpinnerAdapter folders = Host.find(activity.getWindow().getDecorView(), Spinner.class).getAdapter();
        System.out.println("Folders:");
        for (int i = 0; i < folders.getCount(); i++) {
            System.out.println("  " + folders.getItem(i));
        }
        System.out.println("Grid, newest first:");
        for (String photo : photos) {
            System.out.println("  " + photo);
        }
        // The folder of the PNG must exist; FileOutputStream does not create it.
        File png = new File(System.getProperty("png", "target/start.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            Host.draw(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window: " + png.getAbsolutePath());
    }

    /** Whether every image view under view has its picture. */
    private static boolean shown(View view) {
        if (view instanceof ImageView) {
            // An image view counts as shown once it has any drawable.
            return ((ImageView) view).getDrawable() != null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!shown(((ViewGroup) view).getChildAt(i))) {
                    return false;
                }
            }
        }
        // Views that are neither image views nor groups, and empty groups, do not hold up the
        // wait.
        return true;
    }
}
