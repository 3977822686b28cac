/*
 * Loads, scales, rotates and saves images through the MediaStore image and thumbnail tables. To
 * load a thumbnail, it looks up a stored thumbnail for the image id, decodes it with a sample size
 * near the target and center-crops it to the exact size. When no thumbnail row exists, or any step
 * throws, it falls back to decoding the original file and stretching it to the requested width and
 * height. The public query methods return open cursors that the caller must close, while the
 * loaders close the cursors they open. Saving writes a JPEG first and then registers it as a new
 * MediaStore row.
 */
package com.mirovik.star.filemanager.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Thumbnails;
import android.util.Log;

import com.mirovik.star.filemanager.adapter.FileInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ImageUtil {

	/**
	 * Returns an inSampleSize for options already filled by a bounds-only decode, so the decoded
	 * image holds about maxNumOfPixels pixels; -1 means no limit and yields 1. The raw factor is
	 * the square root of the pixel ratio. It is rounded up to a power of two when it is at most 8,
	 * and otherwise up to a multiple of 8. Example: 4000x3000 with a limit of 10000 gives
	 * ceil(sqrt(1200)) = 35, which is above 8, so the result is ceil(35/8)*8 = 40; a raw factor of
	 * 3 gives 4.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int maxNumOfPixels) {
		final double width = options.outWidth;
		final double height = options.outHeight;

		final int initialSize = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(width * height / maxNumOfPixels));

		double sampleSize = initialSize;
		if (128 >= initialSize && maxNumOfPixels == -1) {
			sampleSize = 1;
		}

		if (sampleSize <= 8) {
			int d;
			// Doubles d from 1 until it reaches sampleSize, giving the smallest power of two not
			// below it: 1, 2, 4 or 8.
			for (d = 1; d < sampleSize; d <<= 1)
				;

			return d;
		} else {
			return (int) (Math.ceil(sampleSize / 8) * 8);
		}
	}

	/**
	 * Maps the EXIF orientation tag to clockwise degrees. An unreadable file, a missing tag or any
	 * other orientation value, including the mirrored ones, gives 0.
	 */
	private static int readExifRotation(String path) {
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(path);
		} catch (IOException ex) {
			Log.e("ImageUtil", "cannot read exif", ex);
		}

		if (exif != null) {
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			if (ori != -1) {
				switch (ori) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;

				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;

				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				}
			}
		}
		return 0;
	}

	/**
	 * Returns one row per image bucket with its image count, bucket id, display name and one file
	 * path; the caller must close the cursor.
	 */
	public static Cursor queryImageBuckets(Context context) {
		String[] cols = new String[] { " count(" + ImageColumns.BUCKET_ID + ") as count", ImageColumns.BUCKET_ID,
				ImageColumns.BUCKET_DISPLAY_NAME, ImageColumns.DATA };
		// The selection ends the parenthesized where clause early and adds a group by on the
		// bucket id, so count() counts per bucket; the trailing -- turns what follows into an SQL
		// comment.
		String whereClause = "1=1) group by " + ImageColumns.BUCKET_ID + " --(";
		Cursor c = context.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, cols, whereClause, null, null);
		return c;
	}

	/**
	 * A bucketId of -1 selects every external image; any other value limits the rows to that
	 * bucket. Both paths return id, path, display name and orientation, newest added first.
	 */
	public static Cursor queryImages(Context context, long bucketId) {
		Cursor c;
		if (bucketId == -1) {
			String columns[] = new String[] { ImageColumns._ID, ImageColumns.DATA, ImageColumns.DISPLAY_NAME,
					ImageColumns.ORIENTATION, };
			// 按时间 降序
			String where = null;
			c = context.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, columns, where, null,
					ImageColumns.DATE_ADDED + " desc");
			return c;
		} else {
			String selectBucket = ImageColumns.BUCKET_ID + " = ?";
			// The id is passed as a bound argument rather than spliced into the selection.
			String[] arg = new String[] { bucketId + "" };
			return queryImagesWithSelection(context, selectBucket, arg);
		}
	}

	/**
	 * The ? placeholders in select are filled in order from selectArg.
	 */
	public static Cursor queryImagesWithSelection(Context context, String select, String[] selectArg) {
		String[] cols = new String[] { ImageColumns._ID, ImageColumns.DATA, ImageColumns.DISPLAY_NAME,
				ImageColumns.ORIENTATION, };
		// 按时间 降序
		Cursor c = context.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, cols, select, selectArg,
				ImageColumns.DATE_ADDED + " desc");
		return c;
	}

	/**
	 * Returns a bitmap of exactly assignedWidth by assignedHeight. A stored thumbnail is decoded
	 * close to that size and center-cropped, keeping its aspect ratio. Otherwise the original at
	 * path is decoded and stretched to that size, which can distort it. An OutOfMemoryError or
	 * exception anywhere also falls back to the original file.
	 */
	public static Bitmap loadThumbnail(Activity activity, long photoId, String path, int assignedWidth,
			int assignedHeight) {

		Bitmap bitmap = null;
		try {
			String imgId = String.valueOf(photoId);
			Cursor c = ImageUtil.queryThumbnails(activity, Thumbnails.IMAGE_ID + "=?", new String[] { imgId });
			if (c != null) {
				if (c.moveToFirst()) {
					// Only the first thumbnail row is used, and the cursor is closed before
					// decoding so a failed decode cannot leave it open.
					String thumbnailPath = c.getString(c.getColumnIndex(ImageColumns.DATA));
					c.close();

					/**
					 * 此处的Thumbnail需要写成native方法吗?
					 * 
					 */
					bitmap = decodeFileToFit(thumbnailPath, assignedWidth, assignedHeight);
					// A null thumbnail decode falls through to decoding the original file below.
					if (bitmap != null && !bitmap.isRecycled()) {
						return scaleBitmapToFit(bitmap, assignedWidth, assignedHeight);
					}
				} else {
					c.close();
				}
			}

			// Not in the thumbnail table: decode the original file.
			if (bitmap == null) {
				bitmap = decodeBoundedFile(path, assignedWidth, assignedHeight);
			}
		} catch (OutOfMemoryError e) {
			// If bitmap has been allocated, release it.
			if (bitmap != null && bitmap.isRecycled() == false) {
				bitmap.recycle();
				bitmap = null;
			}
			return decodeBoundedFile(path, assignedWidth, assignedHeight);
		} catch (Exception ex) {
			// If bitmap has been allocated, release it.
			if (bitmap != null && bitmap.isRecycled() == false) {
				bitmap.recycle();
				bitmap = null;
			}

			return decodeBoundedFile(path, assignedWidth, assignedHeight);
		}
		return bitmap;
	}

	/**
	 * Works like loadThumbnail, but caches the thumbnail path in the file info's extra so later
	 * calls skip the MediaStore query. Its fallback decodes the original with decodeExactSize. An
	 * extra naming a file that no longer exists triggers a fresh lookup.
	 */
	public static Bitmap loadFileThumbnail(Activity activity, FileInfo fileInfo, long photoId, String path,
			int assignedWidth, int assignedHeight) {

		Cursor c = null;
		Bitmap thumbnail = null;
		try {
			String localPath = fileInfo.getExtra();
			File localFile;
			if (!Strings.isEmpty(localPath) && (localFile = new File(localPath)).exists()) {
				String thumbnailPath = localFile.getAbsolutePath();
				thumbnail = decodeFileToFit(thumbnailPath, assignedWidth, assignedHeight);
			} else {
				String imgId = String.valueOf(photoId);
				c = ImageUtil.queryThumbnails(activity, Thumbnails.IMAGE_ID + "=?", new String[] { imgId });

				if (c != null) {
					if (c.moveToFirst()) {
						String thumbnailPath = c.getString(c.getColumnIndex(ImageColumns.DATA));
						c.close();
						// The path is cached before decoding, so it is kept even if this decode
						// fails.
						fileInfo.setExtra(thumbnailPath);
						/**
						 * 此处的Thumbnail需要写成native方法吗?
						 * 
						 */
						thumbnail = decodeFileToFit(thumbnailPath, assignedWidth, assignedHeight);
					} else {
						c.close();
					}
				}
			}

			// If the crop returns null, that null is returned as is, without trying the original
			// file.
			if (thumbnail != null && !thumbnail.isRecycled()) {
				return scaleBitmapToFit(thumbnail, assignedWidth, assignedHeight);
			}

			// Not in the thumbnail table: decode the original file.
			if (thumbnail == null) {
				thumbnail = decodeExactSize(path, assignedWidth, assignedHeight);
			}
		} catch (OutOfMemoryError e) {
			// If bitmap has been allocated, release it.
			if (thumbnail != null && thumbnail.isRecycled() == false) {
				thumbnail.recycle();
				thumbnail = null;
			}
			// This fallback runs inside the catch, outside the try, so an error thrown by it
			// reaches the caller.
			return decodeExactSize(path, assignedWidth, assignedHeight);
		} catch (Exception ex) {
			// If bitmap has been allocated, release it.
			if (thumbnail != null && thumbnail.isRecycled() == false) {
				thumbnail.recycle();
				thumbnail = null;
			}

			return decodeExactSize(path, assignedWidth, assignedHeight);
		}
		return thumbnail;
	}

	/**
	 * Rotates about the center into a new bitmap and recycles source when a new one is made, so
	 * the caller must use only the returned bitmap. A zero rotation or a null source returns
	 * source unchanged. On OutOfMemoryError the unrotated source is returned.
	 */
	public static Bitmap rotateBitmap(Bitmap source, int rotation) {
		if (rotation == 0 || source == null) {
			return source;
		}
		Matrix matrix = new Matrix();
		matrix.setRotate(rotation, source.getWidth() / 2f, source.getHeight() / 2f);
		try {
			final Bitmap result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix,
					true);
			if (source != result) {
				source.recycle();
				source = result;
			}
			return source;
		} catch (OutOfMemoryError e) {
			return source;
		}
	}

	private static Bitmap scaleBitmapToFit(Bitmap source, int width, int height) {
		if (source == null) {
			return null;
		}

		float scale = (source.getWidth() < source.getHeight()) ? (float) width / source.getWidth()
				: (float) height / source.getHeight();

		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);

		return scaleAndCropBitmap(matrix, source, width, height);
	}

	// This maintains the aspect ratio of the source.
	private static Bitmap scaleAndCropBitmap(Matrix matrix, Bitmap bitmap, int width, int height) {
		// Picks the scale that makes the bitmap cover the target in both directions, then takes
		// the centered region of the target size. Example: 400x200 into 100x100 has a ratio of 2,
		// above 1, so scale = 100/200 = 0.5, giving 200x100; deltaX = 100 and the crop starts at
		// (50, 0). On any exception or OutOfMemoryError it recycles what it holds and returns
		// null.
		Bitmap crop = null;
		Bitmap result = null;

		try {
			float srcW = bitmap.getWidth();
			float srcH = bitmap.getHeight();

			float scale;
			// A source wider than the target's ratio is fitted by height so its width overflows; a
			// narrower one is fitted by width.
			if ((srcW / srcH) > ((float) width / height)) {
				scale = height / srcH;
			} else {
				scale = width / srcW;
			}
			// Skip scaling when the scale is already close to 1.
			if (scale < 0.9f || scale > 1.0f) {
				matrix.setScale(scale, scale);
			} else {
				matrix = null;
			}

			// A scale above 30 is not applied; the source is only cropped.
			if (matrix != null) {
				if (scale <= 30.0f) {
					result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				} else {
					result = bitmap;
				}
			} else {
				result = bitmap;
			}

			// Crop the center to the requested size.
			int deltaX = Math.max(0, result.getWidth() - width);
			int deltaY = Math.max(0, result.getHeight() - height);

			crop = Bitmap.createBitmap(result, deltaX / 2, deltaY / 2, width, height);

			// Release the intermediate scaled bitmap.
			if (crop != result && result != bitmap) {
				result.recycle();
				result = null;
			}
		} catch (Exception ex) {
			// Release the created bitmap, if any errors.
			if (crop != null && crop.isRecycled() == false) {
				crop.recycle();
			}
			if (result != null && result.isRecycled() == false) {
				result.recycle();
				result = null;
			}
			crop = null;
		} catch (OutOfMemoryError ex) {
			// Release the created bitmap, if any errors.
			if (crop != null && crop.isRecycled() == false) {
				crop.recycle();
			}
			if (result != null && result.isRecycled() == false) {
				result.recycle();
				result = null;
			}
			crop = null;
		}

		return crop;
	}

	/**
	 * Decodes path in RGB_565, trying sample size 2, then 4, then the size computeSampleSize gives
	 * for maxNumOfPixels, then twice that. It moves to the next attempt only after an
	 * OutOfMemoryError. The last attempt is unguarded, so an OutOfMemoryError there reaches the
	 * caller. A path that cannot be decoded gives null.
	 */
	private static Bitmap decodeSampledFile(String path, int maxNumOfPixels) {
		Options opt;
		Bitmap bitmap = null;
		try {
			opt = new Options();
			opt.inJustDecodeBounds = true;
			// This bounds-only pass fills outWidth and outHeight; they are cleared again before
			// the real decode.
			BitmapFactory.decodeFile(path, opt);

			opt.inJustDecodeBounds = false;
			opt.inSampleSize = 2;
			opt.mCancel = false;
			opt.inDither = false;
			opt.outWidth = 0;
			opt.outHeight = 0;
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			bitmap = BitmapFactory.decodeFile(path, opt);
		} catch (OutOfMemoryError e) {
			if (bitmap != null && bitmap.isRecycled() == false) {
				bitmap.recycle();
				bitmap = null;
			}

			try {
				opt = new Options();
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opt);

				opt.inJustDecodeBounds = false;
				opt.inSampleSize = 4;
				opt.mCancel = false;
				opt.inDither = false;
				opt.outWidth = 0;
				opt.outHeight = 0;
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				bitmap = BitmapFactory.decodeFile(path, opt);
			} catch (OutOfMemoryError e0) {
				if (bitmap != null && bitmap.isRecycled() == false) {
					bitmap.recycle();
					bitmap = null;
				}
				opt = new Options();
				opt.inJustDecodeBounds = true;
				bitmap = BitmapFactory.decodeFile(path, opt);

				opt.inJustDecodeBounds = false;
				// Uses the bounds just read. With 4000x3000 and a 100x100 budget this is 40, and
				// the next fallback uses 80.
				opt.inSampleSize = computeSampleSize(opt, maxNumOfPixels);
				opt.mCancel = false;
				opt.inDither = false;
				opt.outWidth = 0;
				opt.outHeight = 0;
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				try {
					bitmap = BitmapFactory.decodeFile(path, opt);
				} catch (OutOfMemoryError e1) {
					if (bitmap != null && bitmap.isRecycled() == false) {
						bitmap.recycle();
						bitmap = null;
					}

					opt = new Options();
					opt.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, opt);

					opt.inJustDecodeBounds = false;
					// doubles the scale factor.
					opt.inSampleSize = computeSampleSize(opt, maxNumOfPixels) * 2;
					opt.mCancel = false;
					opt.inDither = false;
					opt.outWidth = 0;
					opt.outHeight = 0;
					opt.inPreferredConfig = Bitmap.Config.RGB_565;
					bitmap = BitmapFactory.decodeFile(path, opt);
				}
			}
		}
		return bitmap;
	}

	/**
	 * Samples by the larger of the rounded-up width and height ratios, but only when both exceed
	 * 1. It then stretches the decoded bitmap to exactly assignedWidth by assignedHeight without
	 * keeping the aspect ratio. Example: 4000x3000 into 200x200 gives ratios 20 and 15, so the
	 * sample is 20, and the result is stretched to 200x200. An undecodable path gives null.
	 */
	private static Bitmap decodeBoundedFile(String path, int assignedWidth, int assignedHeight) {
		Options opt = new Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		int scaleX = (int) Math.ceil((float) opt.outWidth / assignedWidth);
		int scaleY = (int) Math.ceil((float) opt.outHeight / assignedHeight);
		if (scaleX > 1 && scaleY > 1) {
			if (scaleX > scaleY) {
				opt.inSampleSize = scaleX;
			} else {
				opt.inSampleSize = scaleY;
			}
		}
		opt.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
		if (bitmap == null) {
			return null;
		} else {
			return Bitmap.createScaledBitmap(bitmap, assignedWidth, assignedHeight, true);
		}
	}

	/**
	 * The orientation argument is a one-element output array. It gets 0 for a compressed bitmap,
	 * since its pixels are already upright. A null source saves nothing and returns null.
	 */
	public static Uri saveImage(ContentResolver resolver, String title, long dateTaken, String directory,
			String filename, Bitmap source, int[] orientation, int jpegQuality) {

		// Writes source as a JPEG at directory/filename, creating the directory if needed, then
		// inserts a MediaStore row for that path and returns its uri. A write failure returns null
		// and adds no row. The stream is closed in the finally block whichever way the write ends.
		String filePath = directory + "/" + filename;
		OutputStream out = null;

		try {
			try {
				File f = new File(directory);
				if (!f.exists())
					f.mkdirs();
				File file = new File(directory, filename);
				out = new FileOutputStream(file);
				if (source != null) {
					source.compress(Bitmap.CompressFormat.JPEG, jpegQuality, out);
					orientation[0] = 0;
				} else {
					Log.w("ImageUtil", "no bitmap to save: " + filePath);
					file.delete();
					return null;
				}
			} catch (FileNotFoundException e) {
				Log.w("ImageUtil", e);
				return null;
			} catch (IOException e) {
				Log.w("ImageUtil", e);
				return null;
			}
		} finally {
			BackgroundRunner.closeQuietly(out);
		}

		ContentValues values = new ContentValues(7);
		values.put(ImageColumns.TITLE, title);
		values.put(ImageColumns.DISPLAY_NAME, filename);
		values.put(ImageColumns.DATE_TAKEN, dateTaken);
		values.put(ImageColumns.MIME_TYPE, "image/jpeg");
		values.put(ImageColumns.ORIENTATION, orientation[0]);
		values.put(ImageColumns.DATA, filePath);

		return resolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * Looks up the file path stored for an image id and returns null when no row matches. The File
	 * is built from the stored path without checking that it exists.
	 */
	public static File getImageFile(Activity activity, long imageId) {
		String[] cols = new String[] { ImageColumns._ID, ImageColumns.DATA };
		String[] whereArgs = new String[] { imageId + "" };
		Cursor c = activity.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, cols, ImageColumns._ID + "=?",
				whereArgs, null);

		if (c.moveToFirst()) {
			String path = c.getString(c.getColumnIndex(ImageColumns.DATA));
			c.close();
			File file = new File(path);
			return file;
		} else {
			c.close();
		}
		return null;
	}

	private static Cursor queryThumbnails(Context c, String whereClause, String[] whereArgs) {
		// Rows are sorted by image id, descending, and callers read only the first row.
		String[] columns = new String[] { ImageColumns.DATA, Thumbnails._ID, Thumbnails.IMAGE_ID };
		Cursor cursor = c.getContentResolver().query(Thumbnails.EXTERNAL_CONTENT_URI, columns, whereClause, whereArgs,
				Thumbnails.IMAGE_ID + " DESC");
		return cursor;
	}

	// Decodes with a sample size close to the requested size, without exact scaling.
	private static Bitmap decodeFileToFit(String path, int assignedWidth, int assignedHeight) {
		// Chooses the sample size the same way as decodeBoundedFile but keeps the decoded size and
		// aspect ratio. Example: 1000x500 into 100x100 gives ratios 10 and 5, so the sample is 10;
		// the decoder may round it down to 8, giving 125x62.
		Options opt = new Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		int scaleX = (int) Math.ceil((float) opt.outWidth / assignedWidth);
		int scaleY = (int) Math.ceil((float) opt.outHeight / assignedHeight);
		if (scaleX > 1 && scaleY > 1) {
			if (scaleX > scaleY) {
				opt.inSampleSize = scaleX;
			} else {
				opt.inSampleSize = scaleY;
			}
		}
		opt.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
		if (bitmap == null) {
			return null;
		} else {
			return bitmap;
		}
	}

	private static Bitmap decodeExactSize(String path, int assignedWidth, int assignedHeight) {
		// The target area is only the pixel budget for decodeSampledFile's later fallbacks. The
		// result is then stretched to exactly the target size, ignoring aspect ratio.
		Bitmap bitmap = decodeSampledFile(path, assignedWidth * assignedHeight);
		if (bitmap != null) {
			return Bitmap.createScaledBitmap(bitmap, assignedWidth, assignedHeight, true);
		}
		return bitmap;
	}

}
