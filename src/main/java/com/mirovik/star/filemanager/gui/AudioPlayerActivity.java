/*
 * Plays an audio URI and, when the intent extra isPlayMp3 is set, moves through a playlist of
 * every existing non-empty .mp3 known to MediaStore. onCreate builds and sorts that list, opens
 * the player or reuses one retained across a configuration change, and starts an async metadata
 * query. onPrepared then starts playback, and setupPlayback wires the seek bar, audio focus and a
 * progress updater posted on the shared handler. onCompletion and loadMedia advance to the next
 * track. releasePlayer clears the handler callbacks, the player and audio focus together.
 */
package com.mirovik.star.filemanager.gui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.adapter.FileInfoComparator;
import com.mirovik.star.filemanager.task.PathSaver;
import com.mirovik.star.filemanager.util.DateUtil;
import com.mirovik.star.filemanager.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Preview for audio files. Searches the MediaStore for metadata and displays
 * it. Remote (http etc.) URIs can be played as well.
 * */
public class AudioPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
	TextView titleView;
	TextView subtitleView;
	AudioMediaPlayer audioPlayer;
	SeekBar seekBar;
	Handler handler;
	private TextView loadingView;
	int duration;
	boolean started;
	long trackId = -1;

	/**
	 * Column order matters: onCreate reads index 0 as the id and index 1 as the file path.
	 */
	private String[] queryColumns = new String[] { BaseColumns._ID, MediaColumns.DATA, AudioColumns.ALBUM,
			AudioColumns.ARTIST };
	private Uri mediaUri;
	AudioManager audioManager;
	boolean finishedPlaying = false;
	boolean pausedByFocusLoss;
	boolean userSeeking;
	private AudioMediaPlayer retainedPlayer;
	private AsyncQueryHandler queryHandler;
	private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioFocusListener(this);
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBarListener(this);

	private boolean playMp3;
	protected FileInfoComparator sortComparator;
	protected int sortType = 1;
	protected int sortId = 0;
	private List fileList;
	/**
	 * Position of the playing file in fileList; it stays 0 if the starting path is not in the
	 * list.
	 */
	private int currentIndex;
	private String currentPath = "";
	private PathSaver mediaScanTask;
	private SharedPreferences prefs;
	private long lastUpdateTime;
	private Thread scanThread;
	/**
	 * Index whose load began the current advance; loadMedia stops retrying broken files when
	 * skipping wraps back to it.
	 */
	private int loadStartIndex;

	public void playPauseClicked(View v) {
		if (audioPlayer.isPlaying()) {
			audioPlayer.pause();
		} else {
			startPlayback();
		}
		updatePlayPauseButton();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}
		mediaUri = intent.getData();
		if (mediaUri == null) {
			finish();
			return;
		}
		currentPath = mediaUri.getPath();
		String scheme = mediaUri.getScheme();
		playMp3 = intent.getBooleanExtra("isPlayMp3", false);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.audioplayerlayout);
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// The values saved under MusicSortType and MusicSortId choose the playlist order; both
		// default to 0.
		sortType = prefs.getInt("MusicSortType", 0);
		sortId = prefs.getInt("MusicSortId", 0);
		sortComparator = new FileInfoComparator(sortType, sortId);
		List fList = new ArrayList();
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, queryColumns, null,
				null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				long modifyId = cursor.getLong(0);
				String mPath = cursor.getString(1);
				FileInfo mFileInfo;
				File mFile = new File(mPath);
				if (mFile.exists()) {
					// Only existing, non-empty files whose path ends in .mp3 (ignoring case) enter
					// the playlist; other audio rows are dropped.
					if (mFile.length() > 0) {
						mFileInfo = new FileInfo(mFile, mFile.isFile() ? FileUtil.getFileIconResId(mFile)
								: R.drawable.icon_folder);
						mFileInfo.setModified(modifyId);
						if (!fList.contains(mFileInfo)) {
							if (mFileInfo.getFile().getAbsolutePath().toLowerCase().endsWith(".mp3")) {
								fList.add(mFileInfo);
							}
						}
					}

				}
			}
			cursor.close();
			Collections.sort(fList, sortComparator);
		}
		fileList = fList;
		// Must run after fileList is assigned, since it scans that list for currentPath.
		findCurrentIndex();
		titleView = (TextView) findViewById(R.id.line1);
		subtitleView = (TextView) findViewById(R.id.line2);
		loadingView = (TextView) findViewById(R.id.loading);
		if (scheme.equals("http")) {
			String msg = getString(R.string.streamloadingtext, mediaUri.getHost());
			loadingView.setText(msg);
		} else {
			loadingView.setVisibility(View.GONE);
		}
		seekBar = (SeekBar) findViewById(R.id.progress);
		handler = new Handler();
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// A player handed over by onRetainNonConfigurationInstance survives rotation, so playback
		// continues without reopening the source.
		retainedPlayer = (AudioMediaPlayer) getLastNonConfigurationInstance();
		if (retainedPlayer == null) {
			// No retained player, so create a new one
			audioPlayer = new AudioMediaPlayer((byte) 0);
			audioPlayer.attachActivity(this);
			try {
				audioPlayer.setSource(mediaUri);
			} catch (Exception ex) {
				Log.d("AudioPreview", "Failed to open file: " + ex);
				Toast.makeText(this, R.string.playback_failed, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		} else {
			audioPlayer = retainedPlayer;
			retainedPlayer = null;
			audioPlayer.attachActivity(this);
			if (audioPlayer.isPrepared()) {
				// This Activity was restarted (this will happen for example
				// when
				// the user rotates the phone)
				setupPlayback();
			}
		}
		queryHandler = new MediaQueryHandler(this, getContentResolver());
		// The metadata lookup depends on the scheme. Media content URIs are asked for title and
		// artist directly, other content URIs for all columns, and file URIs are matched against
		// MediaStore by their DATA path.
		if (scheme.equals("content")) {
			if ("media".equals(mediaUri.getAuthority())) {
				queryHandler.startQuery(0, null, mediaUri, new String[] { MediaColumns.TITLE, AudioColumns.ARTIST },
						null, null, null);
			} else {
				queryHandler.startQuery(0, null, mediaUri, null, null, null, null);
			}
		} else if (scheme.equals("file")) {
			String path = mediaUri.getPath();
			queryHandler.startQuery(0, null, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
					BaseColumns._ID, MediaColumns.TITLE, AudioColumns.ARTIST }, MediaColumns.DATA + "=?",
					new String[] { path }, null);
		} else {
			// Other schemes have no metadata source, so the last path segment serves as the title
			// once the player is prepared.
			if (audioPlayer.isPrepared()) {
				// Fallback, use the uri as title
				showFallbackTitle();
			}
		}

		try {
			// A background PathSaver scan runs on first launch (stored updateTime of 0) or when at
			// least a day separates now from the stored time. The timestamp is saved first, so a
			// second onCreate on the same day skips the scan.
			lastUpdateTime = prefs.getLong("updateTime", 0);
			if (lastUpdateTime == 0) {
				saveUpdateTime();
				mediaScanTask = new PathSaver(this);
				scanThread = new Thread(mediaScanTask);
				scanThread.start();
			} else {
				String cStr = new Date(System.currentTimeMillis()).toLocaleString();
				String lStr = new Date(lastUpdateTime).toLocaleString();
				if (DateUtil.daysBetween(cStr, lStr) > 0) {
					saveUpdateTime();
					mediaScanTask = new PathSaver(this);
					scanThread = new Thread(mediaScanTask);
					scanThread.start();
				}
			}
		} catch (Exception ex) {
			// Failures in the date comparison or the thread start are only logged, so the player
			// still opens.
			Log.e("AudioPreview", "Exception", ex);
		}
	}

	private void saveUpdateTime() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("updateTime", System.currentTimeMillis());
		// commit writes synchronously, so the new timestamp is stored before the scan thread
		// starts.
		editor.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 1, 0, R.string.open_in_music);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(1);
		// The music-app item is shown only once trackId is non-negative; returning false otherwise
		// keeps the menu from showing.
		if (trackId >= 0) {
			item.setVisible(true);
			return true;
		}
		item.setVisible(false);
		return false;
	}

	private void releasePlayer() {
		if (handler != null) {
			// Dropping every pending callback stops the progress updater before the player it
			// reads is released.
			handler.removeCallbacksAndMessages(null);
		}
		if (audioPlayer != null) {
			audioPlayer.release();
			// Nulling the field lets a second call, e.g. BACK followed by onDestroy, skip the
			// release.
			audioPlayer = null;
			audioManager.abandonAudioFocus(audioFocusListener);
		}
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		super.onDestroy();
	}

	private void setupPlayback() {
		ProgressBar progressSpinner = (ProgressBar) findViewById(R.id.spinner);
		progressSpinner.setVisibility(View.GONE);
		duration = audioPlayer.getDuration();
		// A duration of 0 leaves the seek bar hidden, since it would have no range.
		if (duration != 0) {
			seekBar.setMax(duration);
			seekBar.setVisibility(View.VISIBLE);
		}
		seekBar.setOnSeekBarChangeListener(seekListener);
		loadingView.setVisibility(View.GONE);
		View v = findViewById(R.id.titleandbuttons);
		v.setVisibility(View.VISIBLE);
		// Transient focus is requested here and again in startPlayback; releasePlayer abandons it.
		audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		// Progress updates start 200 ms after setup; updatePlayPauseButton cancels them whenever
		// the player is not playing.
		handler.postDelayed(new ProgressUpdater(this), 200);
		updatePlayPauseButton();
	}

	final void startPlayback() {
		audioManager.requestAudioFocus(this.audioFocusListener, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		audioPlayer.start();
		// Reposts the progress updater, because pausing removed all handler callbacks.
		handler.postDelayed(new ProgressUpdater(this), 200);
	}

	final void updatePlayPauseButton() {
		ImageButton pauseButton = (ImageButton) findViewById(R.id.playpause);
		if (pauseButton == null) {
			return;
		}
		if (audioPlayer.isPlaying()) {
			pauseButton.setImageResource(R.drawable.btn_playback_ic_pause_small);
		} else {
			pauseButton.setImageResource(R.drawable.btn_playback_ic_play_small);
			handler.removeCallbacksAndMessages(null);
		}
	}

	private void findCurrentIndex() {
		int idx = 0;
		List list = this.fileList;
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			FileInfo file = (FileInfo) iterator.next();
			if (file != null) {
				// There is no break, so the last matching entry wins; no match leaves currentIndex
				// unchanged.
				if (file.getFile().getAbsolutePath().equals(currentPath)) {
					currentIndex = idx;
				}
			}
			idx++;
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Toast.makeText(this, R.string.playback_failed, Toast.LENGTH_SHORT).show();
		finish();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// A prepare callback that arrives after finish() is ignored, so no playback starts on a
		// closing screen.
		if (!this.isFinishing()) {
			// The prepared player replaces the field, keeping audioPlayer in step with the one
			// that fired.
			audioPlayer = (AudioMediaPlayer) mp;
			showFallbackTitle();
			audioPlayer.start();
			setupPlayback();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Track-skip and seek keys are consumed but do nothing.
		case KeyEvent.KEYCODE_MEDIA_NEXT:
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
		case KeyEvent.KEYCODE_MEDIA_REWIND:
		case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
			break;
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			if (audioPlayer.isPlaying()) {
				audioPlayer.pause();
			} else {
				startPlayback();
			}
			updatePlayPauseButton();
			break;
		case KeyEvent.KEYCODE_MEDIA_STOP:
		// BACK and STOP release the player before finishing, so audio stops at once rather than
		// waiting for onDestroy.
		case KeyEvent.KEYCODE_BACK:
			releasePlayer();
			finish();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		AudioMediaPlayer legacyPlayer = audioPlayer;
		audioPlayer = null; // set to null so we don't actually call
							// player.release()
		return legacyPlayer;
	}

	public final void showFallbackTitle() {
		// Fills the title only when nothing has set it yet, so metadata or a file name already
		// shown is kept.
		if (TextUtils.isEmpty(titleView.getText())) {
			titleView.setText(mediaUri.getLastPathSegment());
		}
		subtitleView.setVisibility(TextUtils.isEmpty(subtitleView.getText()) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Without isPlayMp3 the track simply ends.
		if (playMp3) {
			seekBar.setProgress(duration);
			if (this.fileList.size() <= 1) {
				updatePlayPauseButton();
			} else {
				// Advances with wrap-around: with three files, index 2 becomes 3 and then wraps to
				// 0.
				currentIndex++;
				if (currentIndex >= this.fileList.size()) {
					currentIndex = 0;
				}
				this.mediaUri = Uri.fromFile(((FileInfo) this.fileList.get(currentIndex)).getFile());
				// Records where this advance started, so loadMedia can tell when skipping has gone
				// full circle.
				loadStartIndex = currentIndex;
				loadMedia(this.mediaUri);
			}
		}
	}

	private void loadMedia(Uri mediaUri) {
		if (retainedPlayer == null) {
			if (audioPlayer != null) {
				// The finished player is released before a new one replaces it.
				audioPlayer.release();
			}
			audioPlayer = new AudioMediaPlayer((byte) 0);
			audioPlayer.attachActivity(this);
			try {
				audioPlayer.setSource(mediaUri);
			} catch (Exception ex) {
				Log.d("AudioPreview", "Failed to open file: " + ex);
				Toast.makeText(this, R.string.playback_failed, Toast.LENGTH_SHORT).show();
				currentIndex++;
				if (currentIndex >= this.fileList.size()) {
					currentIndex = 0;
				}
				this.mediaUri = Uri.fromFile(((FileInfo) this.fileList.get(currentIndex)).getFile());
				// Stops once every file has failed. With three files and a start of 1, failures at
				// 1, 2 and 0 bring the index back to 1, and the activity finishes.
				if (currentIndex == loadStartIndex) {
					finish();
					return;
				}
				// Skip the broken file and try the next one
				loadMedia(this.mediaUri);
				return;
			}
		} else {
			audioPlayer = retainedPlayer;
			audioPlayer.attachActivity(this);
			if (audioPlayer.isPrepared()) {
				setupPlayback();
			}
		}
		// Shows the file name without its extension, so song.mp3 becomes song. A name like .mp3,
		// with the dot at index 0, leaves the title unchanged.
		File mediaFile = new File(mediaUri.getPath());
		if (mediaFile.exists()) {
			String mName = mediaFile.getName();
			int index = mName.lastIndexOf(".");
			if (index > 0) {
				mName = mName.substring(0, index);
				titleView.setText(mName);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1: {
			Intent i = new Intent();
			// Opens the URI in the stock music app by explicit component; the preview finishes
			// only if that launch succeeds.
			i.setComponent(new ComponentName("com.android.music", "com.android.music.MediaPlaybackActivity"));
			i.setAction(Intent.ACTION_VIEW);
			i.setDataAndType(mediaUri, "audio/*");
			try {
				startActivity(i);
				finish();
			} catch (ActivityNotFoundException ex) {
				Log.d("AudioPreview", "Failed to open music app: " + ex);
			}
			break;
		}
		}
		return super.onOptionsItemSelected(item);
	}
}
