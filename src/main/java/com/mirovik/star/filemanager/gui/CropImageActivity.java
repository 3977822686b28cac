package com.mirovik.star.filemanager.gui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.task.FileActions;
import com.mirovik.star.filemanager.util.BackgroundRunner;
import com.mirovik.star.filemanager.util.ImageUtil;

import java.io.File;

/**
 * Crops the image of the data Uri (a file). The crop box is placed on a face, or centred at 4/5 of
 * the shorter side, and can be moved and resized. Extras: circleCrop ("true"), aspectX and aspectY,
 * setWallpaper, noFaceDetection. Save stores the crop as name-N.jpg beside the image and in the
 * media store and returns RESULT_OK with its Uri as the result's action (and data), plus
 * setWallpaper when the crop became the wallpaper. Cancel returns 0.
 */
public class CropImageActivity extends Activity {

	Bitmap bitmap;

	CropImageView imageView;

	final Handler handler = new Handler();

	/** Run by CropBitmapTask once the bitmap is in the view. */
	final Runnable completionRunnable = new CropFaceDetectTask(this);

	boolean detectFaces = true;

	boolean multipleFaces;

	boolean circleCrop;

	int aspectX;

	int aspectY;

	CropHighlighter selectedHighlight;

	private boolean setWallpaper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropimagelayout);
		imageView = (CropImageView) findViewById(R.id.cropImageView);
		findViewById(R.id.cropSaveButton).setOnClickListener(new CropSaveListener(this));
		findViewById(R.id.cropDiscardButton).setOnClickListener(new CropCancelListener(this));

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			circleCrop = "true".equals(extras.getString("circleCrop"));
			aspectX = extras.getInt("aspectX");
			aspectY = extras.getInt("aspectY");
			setWallpaper = extras.getBoolean("setWallpaper");
			detectFaces = !extras.getBoolean("noFaceDetection");
		}
		Uri uri = getIntent().getData();
		if (uri != null) {
			bitmap = BitmapFactory.decodeFile(uri.getPath());
		}
		if (bitmap == null) {
			finish();
			return;
		}
		imageView.setBitmap(bitmap);
		BackgroundRunner.runInBackground(this, getString(R.string.processing), new CropBitmapTask(this), handler);
	}

	/**
	 * Cuts the selected box out of the bitmap (a circle leaves the corners transparent) and saves
	 * it on a worker thread.
	 */
	static void doSave(final CropImageActivity activity) {
		if (activity.selectedHighlight == null) {
			return;
		}
		Rect box = activity.selectedHighlight.getCropRect();
		final Bitmap cropped = Bitmap.createBitmap(box.width(), box.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(cropped);
		canvas.drawBitmap(activity.bitmap, box, new Rect(0, 0, box.width(), box.height()), null);
		if (activity.circleCrop) {
			Path circle = new Path();
			circle.addCircle(box.width() / 2F, box.height() / 2F, box.width() / 2F, Path.Direction.CW);
			canvas.clipPath(circle, Region.Op.DIFFERENCE);
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}
		BackgroundRunner.runInBackground(activity, activity.getString(R.string.saving_this_picture), new Runnable() {
			public void run() {
				activity.saveOutput(cropped);
			}
		}, activity.handler);
	}

	/** Shows the cropped bitmap in place of the image and its boxes. */
	static void updateBitmap(CropImageActivity activity, Bitmap bitmap) {
		activity.imageView.highlights.clear();
		activity.imageView.setBitmap(bitmap);
		activity.imageView.center();
	}

	private void saveOutput(Bitmap cropped) {
		handler.post(new BitmapUpdater(this, cropped));
		File source = new File(getIntent().getData().getPath());
		String directory = source.getParent();
		String title = source.getName();
		if (title.lastIndexOf('.') > 0) {
			title = title.substring(0, title.lastIndexOf('.'));
		}
		int index = 0;
		String fileName;
		do {
			index++;
			fileName = title + "-" + index + ".jpg";
		} while (new File(directory, fileName).exists());
		Uri uri = ImageUtil.saveImage(getContentResolver(), title + "-" + index, System.currentTimeMillis(), directory,
				fileName, cropped, new int[1], 100);
		if (uri != null) {
			Intent result = new Intent(uri.toString());
			result.setData(uri);
			if (setWallpaper) {
				result.putExtra("setWallpaper", FileActions.setWallpaper(this, new File(directory, fileName)));
			}
			setResult(RESULT_OK, result);
		}
		handler.post(new CropImageCleanup(this, cropped));
		handler.post(new Runnable() {
			public void run() {
				finish();
			}
		});
	}
}
