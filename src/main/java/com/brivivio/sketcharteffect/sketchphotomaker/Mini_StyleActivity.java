package com.brivivio.sketcharteffect.sketchphotomaker;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.InterstitialAd;
import com.brivivio.sketcharteffect.R;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

/**
 * Serves as the click listener for the color button, the save action and every filter thumbnail;
 * thumbnails are told apart by their numeric view ids.
 */
public class Mini_StyleActivity extends AppCompatActivity
        implements View.OnClickListener {

    /**
     * Holds one style model: its asset name and version, display label, color mode, current
     * thumbnail and the view showing it. It is an inner class so the JSON constructor can call the
     * activity's getAssets.
     */
    private class Filter {

        /**
         * Prefix that makes an asset URI which TensorFlowInferenceInterface resolves inside the
         * APK's assets.
         */
        private static final String pathPrefix = "file:///android_asset/";

        /**
         * Model variants; each maps to its own graph file through getPath and to its own input
         * size.
         */
        private static final int TYPE_RECT = 1;
        private static final int TYPE_SQUARE = 2;
        private static final int TYPE_THUMB = 3;

        /**
         * Exact input sizes of the graphs: rect is 960x540 and square is 960x960. preProcess
         * resizes every full-size input to one of these before feeding it.
         */
        public static final int RECT_WIDTH = 960;
        public static final int RECT_HEIGHT = 540;
        public static final int SQUARE_WIDTH = 960;
        public static final int SQUARE_HEIGHT = 960;
        /**
         * Blend strength last used with this filter, 0 to 255; 255 shows only the filtered image.
         * onPostExecute restores it into the seek bar.
         */
        public int alpha = 255;
        public Bitmap thumbBitmap;
        public String name;
        public String version;
        public String display;
        /**
         * The value "color" selects three-channel RGB feeding and output in InferenceTask; any
         * other value feeds and reads a single grey channel.
         */
        public String color;
        /**
         * Thumbnail view in the filter strip, assigned by initFilters; selectFilter and onClick
         * swap its bitmap between the plain and the checked thumbnail.
         */
        public ImageView imageView;

        public Filter(String name, String version, String display, String color) {
            this.name = name;
            this.version = version;
            this.display = display;
            this.color = color;
        }

        /**
         * Reads four string fields, then loads the asset named name + "-v" + version +
         * "-thumb.jpg" and center-crops it to 200; for name "ink" and version "1" that is
         * "ink-v1-thumb.jpg". Any failure is only printed, so fields after the failing step,
         * including thumbBitmap, stay null.
         */
        public Filter(JSONObject object) {
            try {
                this.name = object.getString("name");
                this.version = object.getString("version");
                this.display = object.getString("display");
                this.color = object.getString("color");

                AssetManager assetManager = getAssets();
                InputStream inThumb = assetManager.open(this.name + "-v" + this.version + "-thumb.jpg");
                this.thumbBitmap = Util.resizeAndCenterCropBitmap(BitmapFactory.decodeStream(inThumb), 200);
                inThumb.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public String getPath(int type) {
            String suffix;
            switch (type) {
                case TYPE_RECT:
                    suffix = "rect";
                    break;
                case TYPE_SQUARE:
                    suffix = "square";
                    break;
                case TYPE_THUMB:
                    suffix = "thumb";
                    break;
                default:
                    return null;
            }
            return pathPrefix + this.name + "-" + suffix + "-v" + this.version + ".pb";
        }

        /**
         * Rect and square both report 960; any other type reports -1.
         */
        public int getWidth(int type) {
            switch (type) {
                case TYPE_RECT:
                case TYPE_SQUARE:
                    return RECT_WIDTH;
            }
            return -1;
        }

        /**
         * Rect reports 540 and square 960; any other type reports -1.
         */
        public int getHeight(int type) {
            switch (type) {
                case TYPE_RECT:
                    return RECT_HEIGHT;
                case TYPE_SQUARE:
                    return SQUARE_HEIGHT;
            }
            return -1;
        }
    }

    /**
     * Runs one filter over one bitmap; execute takes the cache key as its only argument.
     * onPreExecute and onPostExecute run on the UI thread and update the views, while
     * doInBackground checks the cache, prepares the input, runs the graph and stores the result.
     * Each task builds its own inference interface in preProcess and closes it after fetching.
     */
    private class InferenceTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Input and output node names that every filter graph must contain.
         */
        private static final String INPUT_NODE = "deepsketch/input";
        private static final String OUTPUT_NODE = "deepsketch/output";
        private Filter filter;
        private Bitmap origin;
        private Bitmap input;
        private Bitmap output;
        private Bitmap result;
        private ImageView view;

        /**
         * Set when a portrait input was turned 90 degrees in preProcess, so postProcess turns the
         * output back by -90.
         */
        private boolean rotated;
        /**
         * Starts at 0, matching no variant, unless thumbnail mode sets TYPE_THUMB; for full-size
         * runs preProcess chooses rect or square.
         */
        private int type;
        private int width, height;
        private long start;
        private long end;
        private long elapsed;

        private TensorFlowInferenceInterface inferenceInterface;

        public InferenceTask(Filter filter, Bitmap bitmap, ImageView view, Boolean isThumbnailMode) {
            this.filter = filter;
            this.origin = bitmap;
            this.view = view;
            // Thumbnail mode fixes the type now; otherwise the type is picked later from the
            // bitmap's shape.
            if (isThumbnailMode) type = Filter.TYPE_THUMB;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Full-size runs show the spinner and hide the color button and share menu;
            // updatePicture shows them again when the result arrives.
            if (type != Filter.TYPE_THUMB) {
                start = System.currentTimeMillis();
                ProgressBar myProgressBar = (ProgressBar) findViewById(R.id.progress_circle);
                myProgressBar.setVisibility(View.VISIBLE);
                FloatingActionButton colorBtn = (FloatingActionButton) findViewById(R.id.colorBtn);
                colorBtn.hide(false);
                FloatingActionMenu menu = (FloatingActionMenu) findViewById(R.id.menu_share);
                menu.hideMenu(false);
            }
        }

        @Override
        public void onPostExecute(Boolean rs) {
            // Every finished task advances the shared ad counter.
            interstitialAds();
            // A thumbnail result replaces the filter's strip image; a full result becomes the base
            // for blending and the color variant.
            if (type == Filter.TYPE_THUMB) {
                filter.thumbBitmap = result;
                this.view.setImageBitmap(result);
            } else {
                ProgressBar myProgressBar = (ProgressBar) findViewById(R.id.progress_circle);
                myProgressBar.setVisibility(View.GONE);

                this.view.setImageBitmap(result);
                // All three start as the same bitmap: originFilteredBitmap keeps the plain model
                // output that toggleColorBtn returns to, filteredBitmap is what setAlpha blends,
                // and mixedBitmap is what is shown and saved.
                originFilteredBitmap = filteredBitmap = mixedBitmap = result;
                updatePicture();
                // Clearing the flag lets onClick accept filter taps again.
                nowProcessing = false;

                // When the value differs from the seek bar's current one, its listener calls
                // setAlpha and redraws the blend at this filter's last strength.
                setSeekBarAlpha(filter.alpha);

                elapsed = end - start;
                Bundle bundle = new Bundle();
                bundle.putString("filter_name", filter.name);
                bundle.putString("filter_version", filter.version);
                bundle.putString("process_time", String.valueOf(elapsed));
            }
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
        }

        /**
         * On a cache hit the stored bitmap is returned at once and no graph is loaded. Otherwise
         * pixels are fed as floats in 0 to 255 with shape [1, height, width, channels], the output
         * is fetched into the same float array, and it is packed back into opaque ARGB pixels.
         */
        @Override
        public Boolean doInBackground(String... info) {
            String key = info[0];
            Bitmap bitmap = cacheManager.getBitmap(key);
            if (bitmap != null) {
                result = bitmap;
                return true;
            }
            rotated = false;
            // Starts from the original; preProcess may replace it with a turned or resized copy
            // and sets width, height and the graph to load.
            this.input = this.origin;

            preProcess();

            // Sized to the model input, for example 960*540 = 518400 pixels for rect; these
            // buffers are activity fields reallocated on each uncached run.
            intValues = new int[width * height];
            this.input.getPixels(intValues, 0, width, 0, 0, width, height);

            if (filter.color.equals("color")) {
                System.out.println("[songtest] filter.color == color");

                // Three floats per pixel in R, G, B order, taken from bits 16-23, 8-15 and 0-7;
                // alpha is dropped.
                floatValues = new float[width * height * 3];
                for (int i = 0; i < intValues.length; ++i) {
                    final int val = intValues[i];
                    floatValues[i * 3] = (val >> 16) & 0xFF;
                    floatValues[i * 3 + 1] = (val >> 8) & 0xFF;
                    floatValues[i * 3 + 2] = (val >> 0) & 0xFF;
                }
                this.inferenceInterface.feed(INPUT_NODE, floatValues, 1, this.height, this.width, 3);
            } else {
                // One float per pixel, the weighted sum 0.299R + 0.587G + 0.114B; pure red at 255
                // gives 76.245.
                floatValues = new float[width * height];
                for (int i = 0; i < intValues.length; ++i) {
                    final int val = intValues[i];
                    floatValues[i] = Color.red(val) * 0.299f + Color.green(val) * 0.587f + Color.blue(val) * 0.114f;
                }
                this.inferenceInterface.feed(INPUT_NODE, floatValues, 1, this.height, this.width, 1);
            }

            this.inferenceInterface.run(new String[]{OUTPUT_NODE}, false);
            // The output is written into the input buffer, so the graph's output must have the
            // same element count as its input.
            this.inferenceInterface.fetch(OUTPUT_NODE, floatValues);
            // Releases the native session; a task never runs the graph twice.
            this.inferenceInterface.close();

            if (filter.color.equals("color")) {
                for (int i = 0; i < intValues.length; ++i) {
                    // Each float is truncated to an int and shifted into its channel with alpha
                    // forced opaque; no clamping is done, so only values within 0 to 255 stay in
                    // their own channel.
                    intValues[i] = 0xFF000000
                            | (((int) (floatValues[i * 3])) << 16)
                            | (((int) (floatValues[i * 3 + 1])) << 8)
                            | ((int) (floatValues[i * 3 + 2]));
                }
            } else {
                // The single grey value goes into red, green and blue alike, giving a grey pixel.
                for (int i = 0; i < intValues.length; ++i) {
                    intValues[i] = 0xFF000000
                            | (((int) (floatValues[i])) << 16)
                            | (((int) (floatValues[i])) << 8)
                            | ((int) (floatValues[i]));
                }
            }

            // The output is at model size; postProcess restores orientation and the original
            // dimensions.
            output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            output.setPixels(intValues, 0, width, 0, 0, width, height);

            System.out.println("[songtest] inferencing succeeded");

            postProcess();
            // Cached under the execute key, so picking the same filter again for the same crop
            // skips inference.
            cacheManager.setBitmap(key, result);
            return true;
        }

        /**
         * Thumbnail mode feeds origin as is with a 480x480 size. Full mode turns portrait images
         * 90 degrees, then chooses rect when the turned height is at most 540 and square
         * otherwise, resizing to the exact model size. For example, a turned 960x720 image has
         * height 720 > 540, so it becomes square and is resized to 960x960, while a 960x540 image
         * is used without resizing.
         */
        private void preProcess() {

            if (type == Filter.TYPE_THUMB) {
                this.input = origin;
                width = THUMB_BITMAP_SIZE;
                height = THUMB_BITMAP_SIZE;
            } else {
                System.out.println("[songtest] o-w:" + origin.getWidth() + ", o-h:" + origin.getHeight());

                if (origin.getWidth() < origin.getHeight()) {
                    input = Util.rotateBitmap(origin, 90);
                    this.rotated = true;
                }
                System.out.println("[songtest] i-w:" + origin.getWidth() + ", i-h:" + origin.getHeight());

                width = Filter.RECT_WIDTH;
                if (input.getHeight() <= Filter.RECT_HEIGHT) {
                    type = Filter.TYPE_RECT;
                    height = Filter.RECT_HEIGHT;
                    if (input.getHeight() != Filter.RECT_HEIGHT ||
                            input.getWidth() != Filter.RECT_WIDTH) {
                        input = Util.resizeBitmap(input, Filter.RECT_WIDTH, Filter.RECT_HEIGHT);
                    }
                } else {
                    type = Filter.TYPE_SQUARE;
                    height = Filter.SQUARE_HEIGHT;
                    if (input.getHeight() != Filter.SQUARE_HEIGHT ||
                            input.getWidth() != Filter.SQUARE_WIDTH) {
                        input = Util.resizeBitmap(input, Filter.SQUARE_WIDTH, Filter.SQUARE_HEIGHT);
                    }
                }
            }
            // The graph path depends on the type chosen above, so the interface can only be built
            // after that choice.
            this.inferenceInterface = new TensorFlowInferenceInterface(getAssets(), filter.getPath(type));
        }

        /**
         * Thumbnails are scaled to 200x200 for the strip. Full results are turned back when needed
         * and scaled to the original's size, so they line up pixel for pixel with originBitmap in
         * setAlpha and makeColoredStyle.
         */
        private void postProcess() {
            if (type == Filter.TYPE_THUMB) {
                this.result = Util.resizeBitmap(this.output, 200, 200);
            } else {
                if (rotated) {
                    this.output = Util.rotateBitmap(this.output, -90);
                }
                this.result = Util.resizeBitmap(this.output, this.origin.getWidth(), this.origin.getHeight());
            }
        }
    }

    public static final boolean USE_THUMB_MODEL = false;
    /**
     * Square side used for thumbnail-mode inference and for the thumbBitmap crop in
     * makeOriginImage.
     */
    public static final int THUMB_BITMAP_SIZE = 480;

    static {
        // Loads the native TensorFlow library once when the class is initialised, before any
        // inference interface can be built.
        System.loadLibrary("tensorflow_inference");
    }

    /**
     * Keeps the JSON order; a filter's index here is also its thumbnail's view id.
     */
    private List<Filter> filterList;

    /**
     * pictureView shows the crop and the results; preView shows the source at the passed scale and
     * center until makeOriginImage hides it.
     */
    private ImageView pictureView;
    private SubsamplingScaleImageView preView;
    public SeekBar seekBar;
    private Boolean colorToggled = false;
    /**
     * Counter driving interstitialAds; it cycles through 0 to 5.
     */
    int countAds = 0;
    AdManager adManager;
    // origin
    String originPath;
    /**
     * Scale and center come from the intent; they define the crop and are part of every cache key
     * and the origin file name.
     */
    Float originScale;
    PointF originCenter;
    /**
     * Cropped and scaled source image; stays null until the first filter tap builds it.
     */
    Bitmap originBitmap = null;
    Bitmap originFilteredBitmap = null;
    Boolean originRotated = false;
    Boolean originSaveNeeded;
    Bitmap thumbBitmap;

    // cache
    public CacheManager cacheManager;

    // current filter
    Filter currentFilter = null;
    /**
     * filteredBitmap is the image blended over the original; mixedBitmap is the blend currently on
     * screen and the one saved.
     */
    Bitmap filteredBitmap = null;
    Bitmap mixedBitmap = null;
    InterstitialAd ad;

    // inference buffers
    public int[] intValues;
    /**
     * Pixel and float buffers used during inference; only doInBackground writes them.
     */
    public float[] floatValues;

    // processing
    public Boolean nowProcessing = false;

    /**
     * Sets up views, the preview and the seek bar. The preview listener is set before setImage so
     * the loaded callback that builds the filter strip cannot be missed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_style);
        adManager = AdManager.getInstance();
        ad = AdManager.getAd();
        if (ad != null) {
            if (ad.isLoaded()) {
                    // A loaded interstitial is shown as soon as the screen opens.
                    ad.show();
            }
        }
        setTitle("Select Filter");
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        filterList = new ArrayList<>();
        pictureView = (ImageView) findViewById(R.id.picture_view);
        preView = (SubsamplingScaleImageView) findViewById(R.id.pre_view);

        preView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
            @Override
            public void onReady() {
            }

            @Override
            public void onImageLoaded() {
                // Thumbnails are built only after the preview image loads; the error callbacks do
                // nothing, so a failed load leaves the strip empty.
                initFilters();
            }

            @Override
            public void onPreviewLoadError(Exception e) {
            }

            @Override
            public void onImageLoadError(Exception e) {
            }

            @Override
            public void onTileLoadError(Exception e) {
            }

            @Override
            public void onPreviewReleased() {
            }
        });

        // Set up before filters exist, so it is ready before any InferenceTask reads it.
        this.cacheManager = CacheManager.getInstance();

        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras make getExtras return null or the reads fail; the exception is only
            // printed and the preview stays empty.
            try {
                Bundle extras = intent.getExtras();
                originPath = extras.getString("path");
                originCenter = new PointF();
                originCenter.x = extras.getFloat("center_x");
                originCenter.y = extras.getFloat("center_y");
                originScale = extras.getFloat("scale");
                originSaveNeeded = extras.getBoolean("save");
                // The preview follows EXIF orientation and is shown at the same scale and center
                // that makeOriginImage later uses for the crop.
                preView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
                preView.setImage(ImageSource.uri(originPath));
                preView.setScaleAndCenter(originScale, originCenter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Fires for user moves and for programmatic setProgress alike; each change
                        // closes the share menu and redraws the blend.
                        closeMenu();
                        setAlpha(progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The up arrow behaves like back.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches by view id: the color button, the save action, or otherwise a filter thumbnail
     * whose id is its filterList index.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.colorBtn:
                interstitialAds();
                toggleColorBtn();
                break;
            case R.id.share_save:
                // Passing true hands the activity to Util.saveImage; the toast reports whether a
                // path came back.
                String saved = saveCurrentImage(true);
                Toast.makeText(Mini_StyleActivity.this,saved != null ? "Sketch Image saved." : "Fail to save image",Toast.LENGTH_SHORT).show();
                // After a save the rating dialog appears with a one-in-two chance, unless
                // Rate_dialog has stored 100 under "rate_done".
                Random rand=new Random();
                int randval = rand.nextInt(2);

                if(LoginPreferenceManager.GetIntegerData(getApplicationContext(),"rate_done")!=100)
                {
                    if(randval==1)
                    {
                        Rate_dialog();
                    }
                }
                break;
            default:
                // Ids outside the list are ignored, and so are taps while a task is running.
                if (viewId < 0 || viewId > filterList.size()) break;
                if (nowProcessing) break;
                Filter newFilter = filterList.get(viewId);

                // Tapping the selected filter again deselects it: its plain thumbnail comes back
                // and the original is shown.
                if (newFilter == currentFilter) {
                    currentFilter.imageView.setImageBitmap(currentFilter.thumbBitmap);
                    currentFilter = null;
                    reset();
                    break;
                }
                // Set before any work so further taps are ignored; every early exit below clears
                // it again.
                nowProcessing = true;
                selectFilter(newFilter);

                // Path, scale, center text, filter name and version joined with "//", so the same
                // crop with the same filter version hits the cache.
                String key = originPath + "//" + originScale.toString() + "//" + originCenter.toString() + "//" +
                        newFilter.name + "//" + newFilter.version;
                // The crop is built on the first filter pick, after preView has its laid-out size;
                // if decoding fails the tap is dropped.
                if (originBitmap == null) {
                    makeOriginImage();
                    if (originBitmap == null) {
                        nowProcessing = false;
                        break;
                    }
                }
                // Always filters originBitmap, never a filtered image, so filters don't stack.
                new InferenceTask(newFilter, originBitmap, pictureView, false).execute(key);
                break;
        }
        // Runs after every click, including those that ended in a break.
        closeMenu();
    }

    /**
     * Hides the color button and share menu, shows the unfiltered crop, makes it the blend source
     * and removes the swipe handler.
     */
    private void reset() {
        FloatingActionButton colorBtn = (FloatingActionButton) findViewById(R.id.colorBtn);
        colorBtn.hide(false);
        FloatingActionMenu menu = (FloatingActionMenu) findViewById(R.id.menu_share);
        menu.hideMenu(false);

        pictureView.setImageBitmap(originBitmap);
        filteredBitmap = mixedBitmap = originBitmap;
        pictureView.setOnTouchListener(null);
    }

    /**
     * A package counts as installed only if it has a launch intent, so packages with no launcher
     * activity report false.
     */
    private boolean isInstalled(String uri) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        Intent intent = pm.getLaunchIntentForPackage(uri);
        if (intent != null) {
            installed = true;
        } else {
            installed = false;
        }

        return installed;
    }

    /**
     * Reports blend, color and size settings as strings; originBitmap and currentFilter must both
     * be set.
     */
    private Bundle getCurrentInfo() {
        Bundle bundle = new Bundle();
        bundle.putString("alpha", String.valueOf(seekBar.getProgress()));
        bundle.putString("color_toggle", String.valueOf(colorToggled));
        bundle.putString("image_width", String.valueOf(originBitmap.getWidth()));
        bundle.putString("image_height", String.valueOf(originBitmap.getHeight()));
        bundle.putString("filter_name", currentFilter.name);
        bundle.putString("filter_version", currentFilter.version);
        return bundle;
    }

    public void closeMenu() {
        FloatingActionMenu menu = (FloatingActionMenu) findViewById(R.id.menu_share);
        menu.close(true);
    }

    /**
     * Restores the previous filter's plain thumbnail, then marks the new one by drawing the check
     * image at alpha 157 of 255 over a copy, so thumbBitmap itself stays plain. If the overlay
     * fails, currentFilter is already set but no mark is shown.
     */
    private void selectFilter(Filter filter) {
        closeMenu();
        if (currentFilter != null) {
            currentFilter.imageView.setImageBitmap(currentFilter.thumbBitmap);
        }
        currentFilter = filter;
        try {
            InputStream inputStream = getAssets().open("check-200.png");
            Bitmap bitmap = filter.thumbBitmap;
            Bitmap decodedStream = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawBitmap(bitmap, 0, 0, null);
            Paint paint = new Paint();
            paint.setAlpha(157);
            canvas.drawBitmap(decodedStream, 0, 0, paint);
            filter.imageView.setImageBitmap(resultBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws a drawable resource into a new ARGB bitmap at its intrinsic size, so the drawable
     * needs a positive intrinsic width and height. Below API 21 it is wrapped and mutated first,
     * so drawing it does not change the shared drawable state.
     */
    private static Bitmap getBitmap(Context context, int layoutId) {
        Drawable d = ContextCompat.getDrawable(context, layoutId);
        d = Build.VERSION.SDK_INT < 21 ?
                DrawableCompat.wrap(d).mutate() :
                d;
        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(),
                d.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);
        return bitmap;
    }

    /**
     * Reads the whole filters.json asset, using available() as its size, and adds one thumbnail
     * row per entry. An exception stops the loop, keeping the filters already added.
     */
    public void initFilters() {
        try {
            InputStream is = getAssets().open("filters.json");
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            JSONArray jsonArray = new JSONArray(new String(buffer, "UTF-8"));

            LinearLayout styleContainer = (LinearLayout) findViewById(R.id.style_container);

            for (int i = 0; i < jsonArray.length(); ++i) {
                Filter filter = new Filter(jsonArray.getJSONObject(i));
                filterList.add(filter);

                LayoutInflater inflater = getLayoutInflater();
                View convertView = inflater.inflate(R.layout.filter, null);
                TextView name = (TextView) convertView.findViewById(R.id.filterText);

                name.setText(filter.display);

                ImageView thumbnail = (ImageView) convertView.findViewById(R.id.filterImage);
                filter.imageView = thumbnail;
                thumbnail.setImageBitmap(filter.thumbBitmap);
                // The id is the list index that onClick maps back through filterList.get.
                thumbnail.setId(i);
                thumbnail.setOnClickListener(this);

                styleContainer.addView(convertView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The seek bar is set to 255 first, and the new image is then shown directly as mixedBitmap,
     * so the picture matches full filter strength. Turning color off returns to the plain model
     * output.
     */
    private void toggleColorBtn() {
        FloatingActionButton colorBtn = (FloatingActionButton) findViewById(R.id.colorBtn);
        seekBar.setProgress(255);
        if (colorToggled) {
            colorToggled = false;
            colorBtn.setColorNormal(Color.parseColor("#AAAAAA"));
            filteredBitmap = mixedBitmap = originFilteredBitmap;
            pictureView.setImageBitmap(mixedBitmap);
        } else {
            colorToggled = true;
            colorBtn.setColorNormal(Color.parseColor("#1565C0"));
            makeColoredStyle();
        }
    }

    /**
     * Shows the color button in its off state; updatePicture calls this for each new result, so a
     * fresh result starts without the color variant.
     */
    private void initColorBtn() {
        FloatingActionButton colorToggle = (FloatingActionButton) findViewById(R.id.colorBtn);
        colorToggle.show(false);
        colorToggled = false;
        colorToggle.setColorNormal(Color.parseColor("#AAAAAA"));
    }

    /**
     * Called after each full inference: shows the share menu, resets the color button and adds
     * swipe-to-blend on the picture.
     */
    public void updatePicture() {
        FloatingActionMenu menu = (FloatingActionMenu) findViewById(R.id.menu_share);
        menu.showMenu(false);
        initColorBtn();
        pictureView.setOnTouchListener(new SwipeTouchListener(getBaseContext()) {
            // Three pixels of swipe per step of progress.
            private static final float RATE = 3.0f;

            // A diffX of 90 from progress 255 gives 255 - 30 = 225, clamped to 0 to 255, shown as
            // 225*100/255 = 88%.
            private void setProgress(float diffX) {
                TextView mixed_text = (TextView) findViewById(R.id.mixed_text);
                mixed_text.setVisibility(TextView.VISIBLE);
                int progress = seekBar.getProgress();
                progress -= (int) (diffX / RATE);
                if (progress < 0) progress = 0;
                if (progress > 255) progress = 255;
                mixed_text.setText(progress * 100 / 255 + "%");
                seekBar.setProgress(progress);
            }

            public void onSwipeRight(float diffX) {
                setProgress(diffX);
            }

            public void onSwipeLeft(float diffX) {
                setProgress(diffX);
            }

            // The percentage label shows only while a swipe is in progress.
            public void onSwipeEnd() {
                TextView mixed_text = (TextView) findViewById(R.id.mixed_text);
                mixed_text.setVisibility(TextView.GONE);
            }
        });
    }

    public void setSeekBarAlpha(int alpha) {
        seekBar.setProgress(alpha);
    }

    public void setAlpha(int alpha) {
        // Without a current filter (none picked yet, one deselected, or a restored seek bar after
        // recreation) there is nothing to blend.
        if (currentFilter == null) return;
        // The original is drawn first and the filtered image over it at alpha 0-255. At 255 only
        // the filter shows; at 0 only the original.
        this.mixedBitmap = Bitmap.createBitmap(originBitmap.getWidth(), originBitmap.getHeight(), originBitmap.getConfig());
        Canvas canvas = new Canvas(this.mixedBitmap);
        canvas.drawBitmap(originBitmap, 0, 0, null);
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        canvas.drawBitmap(filteredBitmap, 0, 0, paint);
        pictureView.setImageBitmap(this.mixedBitmap);
        currentFilter.alpha = alpha;
    }

    /**
     * Scales each channel's distance from mid-grey by ((100 + offset) / 100)^2 with offset = 50 -
     * lux. lux 50 gives a factor of 1 and no change; lux 0 gives 2.25, turning a channel value of
     * 200 into about 290, which is clamped to 255.
     */
    private void setLux(int lux) {
        if (this.mixedBitmap != null) {
            int offset = 50 - lux;
            int width = this.mixedBitmap.getWidth();
            int height = this.mixedBitmap.getHeight();

            Bitmap srcBitmap = this.mixedBitmap;
            Bitmap dstBitmap = Bitmap.createBitmap(width, height,
                    this.mixedBitmap.getConfig());

            Canvas canvas = new Canvas();
            canvas.setBitmap(dstBitmap);

            // paint
            Paint paint = new Paint(Color.BLACK);
            canvas.drawBitmap(srcBitmap, 0, 0, paint);

            // color information
            int
                    A,
                    R,
                    G,
                    B;
            int pixel;
            double COS = Math.pow((100 + offset) / 100.0, 2);

            // scan through all pixels
            for (int x = 0; x < width; ++x) {
                for (int y = 0; y < height; ++y) {
                    // get pixel color
                    pixel = srcBitmap.getPixel(x, y);
                    A = Color.alpha(pixel);
                    R = Color.red(pixel);
                    R = (int) (((((R / 255.0) - 0.5) * COS) + 0.5) * 255.0);
                    if (R < 0) {
                        R = 0;
                    } else if (R > 255) {
                        R = 255;
                    }

                    G = Color.green(pixel);
                    G = (int) (((((G / 255.0) - 0.5) * COS) + 0.5) * 255.0);
                    if (G < 0) {
                        G = 0;
                    } else if (G > 255) {
                        G = 255;
                    }

                    B = Color.blue(pixel);
                    B = (int) (((((B / 255.0) - 0.5) * COS) + 0.5) * 255.0);
                    if (B < 0) {
                        B = 0;
                    } else if (B > 255) {
                        B = 255;
                    }

                    // set new color pixel to output bitmap
                    dstBitmap.setPixel(x, y, Color.argb(A, R, G, B));
                }
            }
            // Storing it in filteredBitmap too means later setAlpha calls blend the adjusted
            // image.
            this.mixedBitmap = filteredBitmap = dstBitmap;
            pictureView.setImageBitmap(this.mixedBitmap);
        }
    }

    /**
     * The "//colored" suffix keeps this variant's cache entry apart from the plain result. A cache
     * hit is shown directly; otherwise originBitmap and originFilteredBitmap must have equal size,
     * which postProcess ensures.
     */
    private void makeColoredStyle() {
        String key = originPath + "//" + originScale.toString() + "//" + originCenter.toString() + "//" +
                currentFilter.name + "//" + currentFilter.version + "//colored";
        Bitmap cached = cacheManager.getBitmap(key);
        if (cached != null) {
            filteredBitmap = mixedBitmap = cached;
            pictureView.setImageBitmap(mixedBitmap);
            return;
        }
        int w = this.originBitmap.getWidth();
        int h = this.originBitmap.getHeight();
        int[] rgb = new int[w * h];
        int[] c = new int[w * h];
        int[] result = new int[c.length];
        // Both arrays use stride w, so k walks the pixels in buffer order; the nested loops only
        // count w*h steps and k visits each pixel once.
        originBitmap.getPixels(rgb, 0, w, 0, 0, w, h);
        originFilteredBitmap.getPixels(c, 0, w, 0, 0, w, h);
        // Chroma comes from the original image, luma from the filtered one.
        int k = 0;
        for (int i = 0; i < w; ++i) {
            for (int j = 0; j < h; ++j) {
                int uv_r = (rgb[k] & 0xff0000) >> 16;
                int uv_g = (rgb[k] & 0xff00) >> 8;
                int uv_b = (rgb[k] & 0xff) >> 0;

                // BT.601 integer coefficients; the +128 - 128 cancel, so U and V are centred on
                // zero. A grey original pixel such as 128,128,128 gives U = V = 0 and adds no
                // color.
                int uv_u = (-38 * uv_r - 74 * uv_g + 112 * uv_b + 128 >> 8) + 128 - 128;
                int uv_v = (112 * uv_r - 94 * uv_g - 18 * uv_b + 128 >> 8) + 128 - 128;

                int y_r = (c[k] & 0xff0000) >> 16;
                int y_g = (c[k] & 0xff00) >> 8;
                int y_b = (c[k] & 0xff) >> 0;

                // The +16 - 16 also cancel, so luma keeps no offset; a filtered pixel 100,100,100
                // gives y = 22128 >> 8 = 86.
                int y = (66 * y_r + 129 * y_g + 25 * y_b + 128 >> 8) + 16 - 16;

                // Scaling by 298/256 after the shift: with y = 86 and zero chroma, r = (25628 +
                // 128) >> 8 = 100, so grey input comes back at 100.
                y *= 298;
                int r = (y + 409 * uv_v + 128) >> 8;
                int g = (y - 100 * uv_u - 208 * uv_v + 128) >> 8;
                int b = (y + 516 * uv_u + 128) >> 8;
                // Chroma from a colorful original can push channels outside 0 to 255, so each one
                // is clamped.
                if (r < 0) {
                    r = 0;
                } else if (r > 255) {
                    r = 255;
                }

                if (g < 0) {
                    g = 0;
                } else if (g > 255) {
                    g = 255;
                }

                if (b < 0) {
                    b = 0;
                } else if (b > 255) {
                    b = 255;
                }

                result[k] = 0xff000000 | (r << 16) | (g << 8) | b;
                ++k;
            }
        }
        Bitmap resultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        resultBitmap.setPixels(result, 0, w, 0, 0, w, h);
        filteredBitmap = mixedBitmap = resultBitmap;
        pictureView.setImageBitmap(mixedBitmap);
        // Cached so toggling color again for the same crop and filter reuses this result.
        cacheManager.setBitmap(key, resultBitmap);
    }

    /**
     * Writes the crop as a JPEG at quality 90, named by base name, scale and center; an existing
     * file is kept, so each crop is written once.
     */
    private void saveOriginImage() {
        System.out.println("in saveOriginImage");
        String path = Util.getPictureHome() + "/" + FilenameUtils.getBaseName(originPath) + "-" + originScale + "-" + originCenter + ".jpg";
        File outputFile = new File(path);
        if (!outputFile.exists())
            Util.saveImage(originBitmap, path, 90, this);
    }

    /**
     * Shows a loaded interstitial, then saves what is on screen, including the blend, as
     * base-name-filter-vversion-t<seconds>.jpg. currentFilter must be set.
     */
    private String saveCurrentImage(boolean hasAd) {
        if (ad != null) {
            if (ad.isLoaded()) {
                ad.show();
            }
        }
        System.out.println("[songtest] saveCurrentImage");
        String path = Util.getPictureHome() + "/" + FilenameUtils.getBaseName(originPath) + "-" + currentFilter.name + "-v" + currentFilter.version + "-t" + System.currentTimeMillis() / 1000 + ".jpg";
        // The path is returned only when the image was written.
        return Util.saveImage(mixedBitmap, path, 90, hasAd ? this : null) ? path : null;
    }

    /**
     * Copies the bitmap and draws the watermark asset at its bottom-right corner at alpha 127; if
     * the asset fails to load, the plain copy is returned.
     */
    private Bitmap watermark(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap watermarkedBitmap = Bitmap.createBitmap(w, h, bitmap.getConfig());
        Canvas canvas = new Canvas(watermarkedBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);

        Paint paint = new Paint();
        paint.setAlpha(127);

        try {
            Bitmap watermark = BitmapFactory.decodeStream(getAssets().open("watermark.png"));
            canvas.drawBitmap(watermark, w - watermark.getWidth(), h - watermark.getHeight(), paint);
        } catch (Exception e) {
        }
        return watermarkedBitmap;
    }

    /**
     * Crops the region the preview shows: the view size divided by scale, e.g. a 1080x1080 view at
     * scale 2.0 gives 540x540 around originCenter. It then scales the crop so its long side is 960
     * and makes a 480 thumbnail. A decode failure shows a toast and leaves originBitmap null,
     * which onClick checks.
     */
    public void makeOriginImage() {
        if (originBitmap == null) {
            int cropWidth = (int) (preView.getWidth() / this.originScale);
            int cropHeight = (int) (preView.getHeight() / this.originScale);
            Bitmap rawBitmap = BitmapFactory.decodeFile(originPath);
            if (rawBitmap != null && !rawBitmap.equals(rawBitmap)) {
                originRotated = true;
                rawBitmap.recycle();

            }
            if (rawBitmap == null) {
                Toast.makeText(this, "Fail to load image", Toast.LENGTH_SHORT).show();
                return;
            }
            Bitmap croppedBitmap = Util.cropBitmap(rawBitmap, cropWidth, cropHeight, originCenter);
            originBitmap = Util.resizeBitmapByLongSize(croppedBitmap, Filter.RECT_WIDTH);

            thumbBitmap = Util.resizeAndCenterCropBitmap(originBitmap, THUMB_BITMAP_SIZE);
            // From here on the cropped image in pictureView replaces the zoomable preview.
            preView.setVisibility(View.GONE);
            pictureView.setImageBitmap(originBitmap);
        }
    }

    /**
     * Shows a full-screen rating prompt over a black background at alpha 150. Rate opens this
     * package's store page and stores 100 under "rate_done", which stops later prompts; Later only
     * dismisses, so the prompt can return.
     */
    public void Rate_dialog()
    {
        final Dialog dialog = new Dialog(Mini_StyleActivity.this, R.style.GdxTheme);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable cd = new ColorDrawable(Color.BLACK);
        cd.setAlpha(150);
        dialog.getWindow().setBackgroundDrawable(cd);
        dialog.setContentView(R.layout.layout_rate_us);

        Button btnRateUs= (Button) dialog.findViewById(R.id.btnRateUs);
        Button btnLater= (Button) dialog.findViewById(R.id.btnLater);

        btnRateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent viewIntent =
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName()));
                startActivity(viewIntent);
                LoginPreferenceManager.SaveIntegerData(getApplicationContext(), "rate_done", 100);
                dialog.dismiss();
            }
        });

        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    /**
     * Increments a shared counter that cycles through 0 to 5 and shows a loaded ad when it reads
     * 1. Tracing from 0, the 2nd, 7th, 12th and further calls five apart show an ad; color toggles
     * and finished inference tasks both count.
     */
    public void interstitialAds()
    {
        if (countAds == 5) {
            countAds = 0;
        }
        if (countAds == 1) {
            if (ad != null) {
                if (ad.isLoaded()) {
                    ad.show();
                }
            }
        }
        countAds++;
    }

}
