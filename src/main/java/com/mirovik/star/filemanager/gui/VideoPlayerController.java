package com.mirovik.star.filemanager.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.mirovik.star.filemanager.AppConstants;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.adapter.FileInfoComparator;
import com.mirovik.star.filemanager.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * VideoPlayerController is a simple wrapper for a VideoView that performs all of the necessary lifecycle management.
 *
 */
public final class VideoPlayerController implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /** The progress indicator, if video is buffering */
    final View progressIndicator;
    /** The primary VideoView */
    final VideoView videoView;
    private Context context;
    private final ContentResolver resolver;
    private Uri uri;
    /**
     * loadVideoList reads these columns by index: 0 is _ID and 1 is DATA.
     */
    private String[] projection = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA };
    private List fileList;
    /**
     * Position of the playing video in the sorted fileList.
     */
    private int currentIndex;
    private String path = "";
    /**
     * When true, a finished video moves on to the next one instead of closing the Activity.
     */
    private boolean resumeEnabled = false;
    Handler handler = new Handler();
    Runnable pollRunnable = new PlaybackPollTask(this);
    private boolean hasError = false;
    protected SharedPreferences preferences;
    protected FileInfoComparator adapter;
    /**
     * Construct a VideoPlayerController.
     * @param view       The view containing a VideoView (R.id.surface_view) and
     *                   the progress indicator (R.id.progress_indicator) to
     *                   display if the status is buffering.
     * @param context    A Context
     * @param uri        A Uri to a video or media stream.
     * @param comparator The order of the video list.
     */
    public VideoPlayerController(final View view,
                                 final Context context,
                                 final Uri uri,
                                 FileInfoComparator comparator) {
        this.context = context;
        resolver = context.getContentResolver();
        this.videoView = (VideoView) view.findViewById(R.id.surface_view);
        progressIndicator = view.findViewById(R.id.progress_indicator);
        this.adapter = comparator;
        //SharedPreferences
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        resumeEnabled = preferences.getBoolean(AppConstants.cyclePlayerKey, false);
        this.uri = uri;

        // A content URI path is not a file path. It matches no list entry, so currentIndex stays
        // 0.
        this.path = uri.getPath();
        this.fileList = loadVideoList();
        updateCurrentIndex();
        String scheme = uri.getScheme();
        // For streams, the indicator is polled every 250 ms until playback starts. Local files
        // hide it at once.
        if ("http".equalsIgnoreCase(scheme) || "rtsp".equalsIgnoreCase(scheme)) {
            handler.postDelayed(pollRunnable, 250);
        } else {
            progressIndicator.setVisibility(View.GONE);
        }

        // Listeners are set before setVideoURI so that errors during preparation reach onError.
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setVideoURI(uri);
        MediaController mc = new MediaController(context);
        videoView.setMediaController(mc);
        videoView.requestFocus();

        // Ask the music service to pause playback.
        Intent iPause = new Intent("com.android.music.musicservicecommand");
        iPause.putExtra("command", "pause");
        context.sendBroadcast(iPause);

        Integer resumePosition = getResumePosition();
        if (resumePosition != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.resume_playing_title);

            String message = context.getString(R.string.resume_playing_message);
            // Example: 3725000 ms gives 3725 s, 62 min and 1 h. Subtracting leaves 5 s and 2 min,
            // shown with details_hms as 1:02:05. Under an hour, details_ms is used.
            int seconds = resumePosition / 1000;
            int minutes = seconds / 60;
            int hours = minutes / 60;
            seconds = seconds - (minutes * 60);
            minutes = minutes - (hours * 60);
            String duration =  (hours == 0) ?
                    String.format(context.getString(R.string.details_ms), minutes, seconds) :
                    String.format(context.getString(R.string.details_hms), hours, minutes, seconds);

            builder.setMessage(String.format(message, duration));

            // When a resume position exists, playback starts only from a dialog button. Cancelling
            // the dialog plays the next video instead.
            builder.setOnCancelListener(new ResumeDialogCancelListener(this));
            builder.setPositiveButton(R.string.resume_playing_resume, new ResumePlayClickListener(this, resumePosition));
            builder.setNegativeButton(R.string.resume_playing_restart, new RestartPlayClickListener(this));
            builder.show();
        } else {
            videoView.start();
        }
    }

    /**
     * Attempt to read an integer value from a Cursor, returning 0 if
     * the operation fails for any reason.
     *
     * @param cursor The Cursor
     * @param column The column index to read
     * @return An integer value or 0 if an error occurs or the value is NULL.
     */
    private static int getIntSafely(Cursor cursor, int column) {
        // A failed read counts as 0, and a bookmark of 0 never resumes.
        try {
            return cursor.getInt(column);
        } catch (SQLiteException e) {
            return 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Both the scheme and the authority are compared ignoring case.
     */
    private static boolean isMediaUri(Uri uri) {
        final String scheme = uri.getScheme();
        final String authority = uri.getAuthority();
        return ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme) &&
                MediaStore.AUTHORITY.equalsIgnoreCase(authority);
    }

    /**
     * Get the video resume position.
     * <p>
     * Returns null if the video should not be resumed, or the resume position in milliseconds.
     * </p>
     * <p/>
     * The video should be resumed if all of the following conditions are met:
     * <ul>
     * <li>The Uri scheme is "content"</li>
     * <li>The Uri authority is "media"</li>
     * <li>The last resume position is more than 30 seconds</li>
     * <li>The video duration is more than 120 seconds</li>
     * <li>The last resume position is more than 30 seconds from the end position</li>
     * </ul>
     *
     * @return The last resume position, or null if the playback shouldn't be resumed.
     */
    private Integer getResumePosition() {
        if (!isMediaUri(uri)) {
            return null;
        }

        final String[] projection = {MediaStore.Video.Media.DURATION, MediaStore.Video.Media.BOOKMARK};

        Cursor cursor;
        try {
            cursor = resolver.query(uri, projection, null, null, null);

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int duration = getIntSafely(cursor, 0);
                        int bookmark = getIntSafely(cursor, 1);

                        // The video should be resumed if all of the following conditions are met:
                        // * More than 30 seconds has been played
                        // * The video is longer than 120 seconds
                        // * The video isn't at the end (within 30 seconds)
                        return (bookmark < 30000 || duration < 120000 || bookmark > (duration - 30000)) ? null : bookmark;
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (SQLiteException e) {
            // no resume position
        }

        return null;
    }
    /**
     * Lists the existing, non-empty external videos without duplicates, sorted by the comparator.
     * A null cursor gives an empty list.
     */
    private List loadVideoList(){
        List fileList = new ArrayList();
        final Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                            projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final long id = cursor.getLong(0);
                final String path = cursor.getString(1);
                final File file = new File(path);
                if (file.exists() && file.length() > 0) {
                    final FileInfo info = new FileInfo(file, file.isFile() ?
                            FileUtil.getFileIconResId(file) : R.drawable.icon_folder);
                    info.setModified(id);
                    if (!fileList.contains(info)) {
                        fileList.add(info);
                    }
                }
            }
            cursor.close();
            Collections.sort(fileList, adapter);
        }
        return fileList;
    }
    private void updateCurrentIndex() {
        int i = 0;
        // When several entries match, the last one wins. With no match, currentIndex keeps its
        // value.
        for(Object item : fileList){
            if (item != null && ((FileInfo)item).getFile().getAbsolutePath().equals(path)){
                currentIndex = i;
            }
            i++;
        }
    }
    /**
     * Save the state of the controller and pause any critical Actions
     * (such as media playback) that the Activity / Service using the
     * VideoPlayerController may need.
     */
    public final void saveStateAndPause() {
        // Removes pending polls before playback is paused.
        handler.removeCallbacksAndMessages(null);

        int currentPosition = videoView.getCurrentPosition();
        int duration = videoView.getDuration();

        // Write the last resume position and duration
        if (isMediaUri(uri)) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.BOOKMARK, Integer.toString(currentPosition));
            values.put(MediaStore.Video.Media.DURATION, Integer.toString(duration));
            try {
                resolver.update(uri, values, null, null);
            } catch (SecurityException e) {
                // the bookmark is not saved
            } catch (SQLiteException e) {
                // the bookmark is not saved
            } catch (UnsupportedOperationException e) {
                // the bookmark is not saved
            }
        }
        videoView.suspend();
    }

    /**
     * Resume playback
     */
    public final void resume() {
        videoView.resume();
    }

    /**
     * Stop playback and release all resources
     */
    public final void stop() {
        videoView.stopPlayback();
    }
    public final void playNext() {
        // Needs at least two videos, and wraps around after the last one. With 3 videos, index 2
        // goes to 0.
        if(fileList.size() <= 1){
            return;
        }
        currentIndex++;
        if(currentIndex >= fileList.size()){
            currentIndex = 0;
        }
        // The uri becomes a file URI. isMediaUri is then false, so saveStateAndPause writes no
        // bookmark for this video.
        uri = Uri.fromFile(((FileInfo)fileList.get(currentIndex)).getFile());
        videoView.setVideoURI(uri);
        videoView.start();
    }

    //
    // Event handlers
    // --------------------------------------------------
    //

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        // Without the cycle option, completion always finishes the hosting Activity. With it, the
        // next video plays unless an error was seen.
        if (resumeEnabled != true){
            if(context instanceof Activity ){
                ((Activity)context).finish();
           }
            return;
        }
        if(!hasError){
            playNext();
        }else{
            if(context instanceof Activity ){
                ((Activity)context).finish();
            }
        }
    }
    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Cancel any pending poll operations and hide the progress indicator
        handler.removeCallbacksAndMessages(null);
        progressIndicator.setVisibility(View.GONE);
        // Returning `false` will prompt the user with the default error dialog.
        hasError = true;
        return false;
    }
}
