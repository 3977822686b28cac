package com.mirovik.star.filemanager.gui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfoComparator;

/**
 * Plays a VIEW video/* Uri through VideoPlayerController. The next video follows the video
 * screen's sort order, and the controller keeps the bookmark across pause and resume.
 */
public class VideoPlayerActivity extends Activity {
	private VideoPlayerController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.videoplayerlayout);
		Uri uri = getIntent().getData();
		if (uri == null) {
			finish();
			return;
		}
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		FileInfoComparator comparator = new FileInfoComparator(preferences.getInt("VideoSortType", 0),
				preferences.getInt("VideoSortId", 0));
		controller = new VideoPlayerController(getWindow().getDecorView(), this, uri, comparator);
	}

	@Override
	protected void onPause() {
		if (controller != null) {
			controller.saveStateAndPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (controller != null) {
			controller.resume();
		}
	}

	@Override
	protected void onDestroy() {
		if (controller != null) {
			controller.stop();
		}
		super.onDestroy();
	}
}
