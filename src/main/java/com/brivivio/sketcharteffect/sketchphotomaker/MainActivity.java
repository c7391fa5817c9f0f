/*
 * Lets the user pick a photo from the device's external image store, grouped by folder in an
 * action-bar dropdown. The chosen photo is previewed in a zoomable view above a four-column
 * thumbnail grid, and its path, zoom center and scale are sent to Mini_StyleActivity. Setup runs
 * from onCreate through initWrapper to init once both storage permissions are held, or later from
 * onRequestPermissionsResult. init fills the dropdown from getImageBuckets, and each bucket choice
 * goes through initGrid, which queries paths and calls setImage. mCurrentBucketPos, imagePath and
 * mTakenPhotoPath are shared across these steps, and a camera capture writes a temp file whose
 * path initGrid prefers.
 */
package com.brivivio.sketcharteffect.sketchphotomaker;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.gms.ads.InterstitialAd;
import com.brivivio.sketcharteffect.R;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class MainActivity   extends AppCompatActivity implements ActionBar.OnNavigationListener{

    private static String[] PERMISSIONS_CAMERA = {
            android.Manifest.permission.CAMERA
    };
    /**
     * Requested together as one batch; hasStoragePermission counts the pair as granted only when
     * each of the two is.
     */
    private static String[] PERMISSIONS_STORAGE = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Index into mBuckets of the selected folder, where 0 is the Gallery entry that lists every
     * image; it is kept across recreation under the key bucket_pos.
     */
    private int mCurrentBucketPos;

    /**
     * Center and scale reported by the zoom view when its latest image finished loading; the
     * listener set in onCreate refreshes them after every setImage.
     */
    public float mInitScale;
    public PointF mInitCenter;

    /**
     * All four request codes are 1, so the REQUEST_EXTERNAL_STORAGE case in
     * onRequestPermissionsResult matches requests sent with REQUEST_PERMISSION_ALL, and
     * REQUEST_TAKE_PHOTO matches the capture intent in onActivityResult.
     */
    private static final int REQUEST_PERMISSION_ALL = 1;
    private static final int REQUEST_CAMERA_PERMISSION = 1;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Path of the photo now in the zoom view; goNext forwards it as the path extra.
     */
    private String imagePath = null;
    private LinkedList<String> mPhotoList = null;
    /**
     * Absolute path of the file the camera was asked to write. It is set in createImageFile,
     * cleared when a capture does not return RESULT_OK, and preferred by initGrid over the newest
     * photo.
     */
    private String mTakenPhotoPath = null;
    static final int REQUEST_TAKE_PHOTO = 1;

    /**
     * Position i here matches item i of the action-bar dropdown, because init builds the names in
     * this list's order.
     */
    private List<Mini_Bucket> mBuckets;

    private RecyclerView mRecyclerView;
    private Mini_PhotoListAdapter mAdapter;

    private SharedPreferences shortcutSharedPref;
    private CacheManager cm;
    private boolean isInstalled;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("bucket_pos", mCurrentBucketPos);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            try {
                mCurrentBucketPos = savedInstanceState.getInt("bucket_pos");
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(int position, long id) {
        mCurrentBucketPos = position;
        initGrid(mBuckets.get(position).getName());
        return true;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is started before the layout and the gallery setup run.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);
        // Restoring comes before initWrapper, so init selects the restored bucket.
        if (savedInstanceState != null) {
            try {
                mCurrentBucketPos = savedInstanceState.getInt("bucket_pos");
            } catch (Exception ignored) {
            }
        }
        // Without both storage permissions, init does not run here; it runs later from
        // onRequestPermissionsResult if the user grants them.
        initWrapper();
        // An interstitial already held by AdManager is shown only when it is fully loaded, and any
        // exception while showing it is dropped so the gallery still opens.
        AdManager.getInstance();
        InterstitialAd ad =  AdManager.getAd();
        if(ad != null){
            try{
                if(ad.isLoaded()){
                    ad.show();
                }
            }catch (Exception e){}
        }


        final FloatingActionButton floatingActionButton = (FloatingActionButton) findViewById(R.id.nextBtn);
        setTitle("Select Photo");

        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.setExpanded(true, true);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The offset is negative while collapsing. With a scroll range of 300, an offset
                // of -40 hides the button and -10 shows it, while -300 (fully collapsed) leaves it
                // as it is.
                if (Math.abs(verticalOffset) != appBarLayout.getTotalScrollRange()) {
                    if ((verticalOffset != 0) && (Math.abs(verticalOffset) > 25)) {
                        floatingActionButton.hide();
                    } else {
                        floatingActionButton.show();
                    }
                }

            }
        });
        final SubsamplingScaleImageView subsamplingScaleImageView = (SubsamplingScaleImageView) findViewById(R.id.galleryImageView);
        subsamplingScaleImageView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
            @Override
            public void onReady() {}
            @Override
            public void onImageLoadError(Exception e) {}
            @Override
            public void onPreviewLoadError(Exception e) {}
            @Override
            public void onPreviewReleased() {}
            @Override
            public void onTileLoadError(Exception e) {}
            @Override
            public void onImageLoaded() {
                // Captured right after each load, so these fields describe the view's starting fit
                // for the current image rather than any later user zoom.
                mInitCenter = subsamplingScaleImageView.getCenter();
                mInitScale = subsamplingScaleImageView.getScale();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch(requestCode) {
            case REQUEST_TAKE_PHOTO:
                if (mTakenPhotoPath != null) {
                    File photoFile = new File(mTakenPhotoPath);
                    if (resultCode == RESULT_OK) {
                        Util.scanFile(photoFile, this);
                    } else {
                        mTakenPhotoPath = null;
                        Util.deleteFile(photoFile);
                    }
                }
                break;
        }
    }

    /**
     * Dispatches by view id; only nextBtn leads anywhere, and every other id is ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nextBtn:
                goNext();
                break;

            default:
                break;
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Capture needs storage access because the photo is written under Util.getPictureHomeDir.
     * Without it, the method only requests permission, and a grant then leads to init, not to
     * goCamera.
     */
    private void goCameraWrapper() {
        if (hasStoragePermission()) {
           goCamera();
        } else {
            getStoragePermissions();
        }
    }

    /**
     * Clears the previous capture path first. The intent starts only when some app resolves
     * ACTION_IMAGE_CAPTURE and the temp file was created; otherwise nothing happens.
     */
    private void goCamera() {
        mTakenPhotoPath = null;

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ignored) {}

            if (photoFile != null) {
                // The camera app receives a content URI from FileProvider instead of a raw file
                // path. getUriForFile needs a provider configured with this authority that covers
                // the file's directory.
                Uri photoURI = FileProvider.getUriForFile(this, "com.lab.skechphotoeffect", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    /**
     * The prefix is JPEG_ plus the local time to the second, and createTempFile adds a unique
     * random part before .jpg, so two captures in the same second do not collide. The path is
     * stored before returning so onActivityResult can find the file.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                Util.getPictureHomeDir() /* directory */
        );

        mTakenPhotoPath = image.getAbsolutePath();

        return image;
    }
   /**
    * The zoom view's getCenter yields null until an image is ready, so the button does nothing
    * before then. Afterwards the current center, in source coordinates, and the scale travel with
    * the path so the next screen sees the same framing.
    */
   private void goNext() {
        SubsamplingScaleImageView subsamplingScaleImageView = (SubsamplingScaleImageView) findViewById(R.id.galleryImageView);
        PointF center_point = subsamplingScaleImageView.getCenter();
        if(center_point != null){
            float scale = subsamplingScaleImageView.getScale();
            Intent intent = new Intent(this, Mini_StyleActivity.class);
            intent.putExtra("path", imagePath);
            intent.putExtra("center_x", center_point.x);
            intent.putExtra("center_y", center_point.y);
            intent.putExtra("scale", scale);
            intent.putExtra("save", false);
            startActivity(intent);
        }
    }
    /**
     * Rounds each coordinate before comparing. For example, (10.4, 5.6) equals (10.0, 6.0) because
     * both round to (10, 6), but (10.5, 5.0) differs from (10.4, 5.0) because 10.5 rounds to 11.
     */
    private Boolean pointIntEquals(PointF point1, PointF point2) {
        int x1 = Math.round(point1.x);
        int y1 = Math.round(point1.y);

        int x2 = Math.round(point2.x);
        int y2 = Math.round(point2.y);

        return (x1 == x2) && (y1 == y2);
    }
    private void initWrapper() {
        if (hasStoragePermission()) {
            init();
        } else {
            getStoragePermissions();
        }
    }

    /**
     * Builds the dropdown names from mBuckets in order, so navigation positions and list indexes
     * stay aligned.
     */
    private void init() {
        mBuckets = getImageBuckets();
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

            String bucketNames[] = new String[mBuckets.size()];
            for(int i=0;i<mBuckets.size();i++){
                bucketNames[i] = mBuckets.get(i).getDisplayName();
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(actionBar.getThemedContext(), android.R.layout.simple_spinner_item, android.R.id.text1, bucketNames);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            actionBar.setListNavigationCallbacks(adapter, this);

            // A restored position above 0 is handed to the action bar's selection; position 0 gets
            // its grid built directly at the end of init instead.
            if (mCurrentBucketPos>0) {
                actionBar.setSelectedNavigationItem(mCurrentBucketPos);
            }
            actionBar.setDisplayShowCustomEnabled(true);
        }
        if(mCurrentBucketPos==0) {
            // getImageBuckets always puts the Gallery entry first, so index 0 exists even when no
            // image folder is found.
            initGrid(mBuckets.get(0).getName());
        }
    }

    /**
     * Each call creates a new adapter and layout manager, so switching buckets discards the old
     * list. For an empty bucket, setImage is not called and the zoom view keeps the previous photo
     * and imagePath.
     */
    private void initGrid(String name){

        mPhotoList = getImagesByBucket(name);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mAdapter = new Mini_PhotoListAdapter(this,mPhotoList);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,4));
        if(mPhotoList.size()>0){
            // A pending camera capture takes precedence; otherwise the first entry is shown, which
            // is the most recently added photo because the query sorts by DATE_ADDED descending.
            if (mTakenPhotoPath != null) {
                setImage(mTakenPhotoPath);
            } else {
                setImage(mPhotoList.get(0));
            }
        }

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);

        if (appBarLayout.getLayoutParams() != null) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();


            // The replacement behavior refuses drags on the bar itself, so the app bar moves only
            // with the scrolling grid and with setExpanded calls.
            AppBarLayout.Behavior appBarLayoutBehaviour = new AppBarLayout.Behavior();
            appBarLayoutBehaviour.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(AppBarLayout appBarLayout) {
                    return false;
                }
            });
            layoutParams.setBehavior(appBarLayoutBehaviour);

        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    init();
                } else {
                    Toast.makeText(this, "Access Storage Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // rate opens the store page through a market: URI and shows a toast when no app handles
        // it. share sends a plain-text store link through a chooser and ignores any error.
        switch (item.getItemId()) {
            case R.id.rate:
                final String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(this, "You don't have Google Play installed or Internet connection", Toast.LENGTH_SHORT).show();

                }

                return true;
            case R.id.share:
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");

                    String shareBody = "\n" + " Sketch Photo Maker" + "\n\n";
                    shareBody = shareBody + "https://play.google.com/store/apps/details?id=" + getPackageName() + "\n\n";

                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(shareIntent, "choose one"));
                } catch(Exception e) {
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Walks every external image row and skips rows whose file no longer exists. It keeps one
     * entry per bucket display name, built from the first existing path seen in cursor order. For
     * example, the rows (Camera,a), (Camera,b), (Shots,c) give Gallery, Camera with a, and Shots
     * with c.
     */
    private List<Mini_Bucket> getImageBuckets() {
        Set<String> bucketNames = new HashSet<>();
        List<Mini_Bucket> buckets = new ArrayList<>();

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String projection[] = {MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
        buckets.add(new Mini_Bucket("Gallery", null));
        Cursor cur = getContentResolver().query(uri, projection, null, null, null);

        if (cur != null) {
            while (cur.moveToNext()) {
                String bucketName = cur.getString(cur.getColumnIndex(projection[0]));
                String imagePath = cur.getString(cur.getColumnIndex(projection[1]));
                File image = new File(imagePath);

                if (image.exists()) {
                    if (!bucketNames.contains(bucketName)) {
                        buckets.add(new Mini_Bucket(bucketName, imagePath));
                        bucketNames.add(bucketName);
                    }
                }
            }
            cur.close();
        }
        return buckets;
    }

    /**
     * Filters by bucket display name unless the name is Gallery, which selects every image. Rows
     * come newest-added first, and paths that are missing on disk or already listed are skipped,
     * so each path appears once.
     */
    private LinkedList<String> getImagesByBucket(@NonNull String b){
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String projection[] = { MediaStore.Images.Media.DATA };

        String selection;
        String[] selectionArgs;
        // We only select in a specific bucket is specified
        if (!b.equals("Gallery")) {
            selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =?";
            selectionArgs = new String[]{ b };
        } else {
            selection = null;
            selectionArgs = null;
        }

        LinkedList<String> photoPaths = new LinkedList<>();
        Cursor cur = getContentResolver().query(images,projection, selection, selectionArgs,MediaStore.Images.Media.DATE_ADDED+" DESC");
        if (cur != null) {
            while(cur.moveToNext()) {
                String path = cur.getString(cur.getColumnIndex(projection[0]));
                if (!(new File(path)).exists() || photoPaths.contains(path)) {
                    continue;
                }
                photoPaths.add(path);
            }
            cur.close();
        }

        return photoPaths;
    }

    /**
     * Divides in float against the shorter side: width 400, height 300 and rawSize 600 give 600 /
     * 300 = 2.0.
     */
    private float getCenterCropRatio(int width, int height, int rawSize) {
        return ((float)rawSize) / Math.min(width, height);
    }

    /**
     * Float midpoint, so 5 by 3 gives (2.5, 1.5) with no integer truncation.
     */
    private PointF getCenter(int width, int height) {
        return new PointF(((float)width)/2, ((float)height)/2);
    }

    /**
     * Public so the thumbnail adapter can call it. It expands the app bar so the preview is
     * visible, records the path for goNext, and loads the file using its EXIF orientation. The
     * load is asynchronous, and onImageLoaded later refreshes mInitCenter and mInitScale.
     */
    public void setImage(String newImagePath) {
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.setExpanded(true, true);
        imagePath = newImagePath;

        SubsamplingScaleImageView subsamplingScaleImageView = (SubsamplingScaleImageView) findViewById(R.id.galleryImageView);
        subsamplingScaleImageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
        subsamplingScaleImageView.setImage(ImageSource.uri(imagePath));
    }
    private boolean hasStoragePermission() {
        return (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }
    /**
     * Sends one request for both storage permissions; the answer arrives in
     * onRequestPermissionsResult.
     */
    private void getStoragePermissions() {
        if (!hasStoragePermission()) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_PERMISSION_ALL);
        }
    }
}
