/*
 * Static helpers for an image app: they name and locate picture files on external storage, write a
 * Bitmap out as JPEG and announce it to the media scanner, and transform bitmaps by graying,
 * scaling, cropping and rotating. No state is shared between calls. saveImage calls scanFile after
 * a successful write, and resizeAndCenterCropBitmap builds on resizeBitmapByShortSize. Returned
 * bitmaps belong to the caller, and only resizeAndCenterCropBitmap recycles an intermediate
 * bitmap.
 */
package com.brivivio.sketcharteffect.sketchphotomaker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Environment;
import android.text.format.DateFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class Util {
	public static String makePictureName() {
		// The timestamp goes down to the second, so two names made within the same second are
		// identical.
		String s = (String) DateFormat.format("yyyyMMdd_HHmmss.jpg",
				new Date());
		System.out.println("IMG_" + s);
		return "IMG_" + s;
	}
	public static String getPictureHome(){
		String dirPath = Environment.getExternalStorageDirectory().toString();
		File dir = new File(dirPath + "/Sketch Photo Maker");
		// The mkdirs result is not checked, so the path is returned whether or not the directory
		// exists.
		dir.mkdirs();
		return dir.getPath();
	}
	public static File getPictureHomeDir(){
		return new File(getPictureHome());
	}
	public static String getDCIMHome(){
		String dirPath = Environment.getExternalStorageDirectory().toString();
		// Unlike getPictureHome, this builds the path without creating the directory.
		File dir = new File(dirPath + "/DCIM/Camera");
		return dir.getPath();
	}
	
	public static void scanFile(File f,Context c){
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        c.sendBroadcast(mediaScanIntent);
	}
	public static void deleteFile(File f){
		if(f.exists()){
			f.delete();
		}
	}
	public static boolean saveImage(Bitmap bitmap, String outputPath,
			int quality,Context c) {
		File f = new File(outputPath);
		// Any existing file at the path is removed before writing, so the result never mixes old
		// and new bytes.
		if(f.exists()){
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			try {
				// compress reports a failed write (a full storage) by returning false.
				if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
					return false;
				}
				out.flush();
			} finally {
				out.close();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		// The scan broadcast is sent only once the file is written; a null context skips it.
		if(c != null){
			scanFile(f,c);
		}
		return true;
	}
	/**
	 * The argument is ignored; the result is a timestamped picture name in the same format as
	 * makePictureName.
	 */
	public static final String md5(final String s) {
		String str = (String) DateFormat
				.format("yyyyMMdd_HHmmss.jpg", new Date());
		System.out.println("IMG_" + str);
		return "IMG_" + str;
	}

	public static Bitmap toGrayscale(Bitmap bmpOriginal) {
		int width, height;
		height = bmpOriginal.getHeight();
		width = bmpOriginal.getWidth();

		Bitmap bmpGrayscale = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmpGrayscale);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 turns every pixel gray by weighted luminance and keeps its alpha; the
		// output is a new ARGB_8888 bitmap of the same size.
		cm.setSaturation(0);
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		c.drawBitmap(bmpOriginal, 0, 0, paint);

		return bmpGrayscale;
	}
	
	public static Bitmap resizeBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		// Width and height are set independently, so the aspect ratio is not kept; filter false
		// means unsmoothed scaling.
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
	}
	public static Bitmap resizeBitmapByLongSize(Bitmap bitmap, int newSize) {
		Bitmap result = bitmap;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int longSize = Math.max(width, height);
		// The method only shrinks. For 4000x3000 with newSize 1000, ratio 0.25 gives 1000x750; a
		// bitmap already within newSize is returned as the same instance.
		if (longSize > newSize) {
			float ratio = (float) newSize / (float) longSize;
			double wScale = width * ratio;
			double hScale = height * ratio;
			result = Bitmap
					.createScaledBitmap(bitmap, (int) (wScale + 0.5), (int) (hScale + 0.5),
							false);

		}
		return result;
	}
	/**
	 * crop bitmap to at most width x height around point p
	 */
	public static Bitmap cropBitmap(Bitmap bitmap, int width, int height,
			PointF p) {
		if (bitmap == null) {
			return null;
		}
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();

		// The crop happens when either side reaches its target. For 800x600, target 400x400 and
		// p=(400,300), x=0+200=200 and y=0+100=100, giving a centred 400x400 region.
		if (bw >= width || bh >= height) {
			int x = (int) (p.x - bitmap.getWidth() / 2);
			int y = (int) (p.y - bitmap.getHeight() / 2);
			if (bitmap.getWidth() > width) {
				x += (bitmap.getWidth() - width) / 2;
			}
			if (bitmap.getHeight() > height) {
				y += (bitmap.getHeight() - height) / 2;
			}
			if(x < 0){
				x = 0;
			}
			if(y < 0){
				y = 0;
			}
			// rw and rh cap the crop size so the region ends inside the bitmap when x or y is
			// pushed right or down.
			int rw = bw-x;
			int rh = bh-y;
			Bitmap result = Bitmap.createBitmap(bitmap, x, y,width>rw?rw:width, height>rh?rh:height);

			return result;

		}
		return bitmap;

	}
	public static Bitmap resizeBitmapByShortSize(Bitmap bitmap, int newSize) {
		Bitmap result = bitmap;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int shortSize = Math.min(width, height);
		// The short side is scaled to newSize. For 3000x2000 with newSize 500, ratio 0.25 gives
		// 750x500.
		if (shortSize > newSize) {
			float ratio = (float) newSize / (float) shortSize;
			double wScale = width * ratio;
			double hScale = height * ratio;
			result = Bitmap
					.createScaledBitmap(bitmap, (int) (wScale + 0.5), (int) (hScale + 0.5),
							false);

		}
		return result;
	}

	/**
	 * resize and crop bitmap to center with new size
	 */
	public static Bitmap resizeAndCenterCropBitmap(Bitmap bitmap, int size) {
		Bitmap scaledBitmap = resizeBitmapByShortSize(bitmap, size);
		Bitmap result = null;
		if (scaledBitmap.getWidth() >= scaledBitmap.getHeight()) {
			// The square side equals the short side. For 750x500 this gives x=375-250=125 and a
			// 500x500 crop.
			int x = scaledBitmap.getWidth() / 2 - scaledBitmap.getHeight() / 2;
			int y = 0;
			result = Bitmap.createBitmap(scaledBitmap, x, y,
					scaledBitmap.getHeight(), scaledBitmap.getHeight());
		} else {
			int x = 0;
			int y = scaledBitmap.getHeight() / 2 - scaledBitmap.getWidth() / 2;
			result = Bitmap
					.createBitmap(scaledBitmap, x, y, scaledBitmap.getWidth(),
							scaledBitmap.getWidth());
		}
		// Only the intermediate made here is recycled; the caller's input bitmap stays usable.
		if (bitmap != scaledBitmap) {
			scaledBitmap.recycle();
		}
		return result;

	}

	public static int dpToPx(int dp, Context c) {
		float s = c.getResources().getDisplayMetrics().density;
		// For example, 16dp at density 1.5 rounds to 24px.
		return Math.round(dp * s);
	}

	/**
	 * Rotating Bitmap
	 * 
	 * @param src
	 *            Source Bitmap
	 * @param degree
	 *            Rotating angle
	 * @return New Bitmap, or src if out of memory
	 */
	public static Bitmap rotateBitmap(Bitmap src, int degree) {

		Matrix matrix = new Matrix();
		matrix.setRotate(degree);

		try {
			// With a rotation, the new bitmap is the rotated bounding box. On OutOfMemoryError,
			// src is returned unrotated.
			src = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
					src.getHeight(), matrix, true);
		} catch (OutOfMemoryError error) {
			error.printStackTrace();
		}

		return src;
	}
}
