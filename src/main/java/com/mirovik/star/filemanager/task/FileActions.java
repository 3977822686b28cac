/*
 * Hands files to other apps and system services: wallpaper and default ringtone, notification or
 * alarm sounds through static helpers, and sharing through chooser intents from a lazily created
 * singleton. Single-file sharing works out a MIME type from the file extension through
 * MimeTypeMap. Multi-file sharing sends a URI list built by FileUtil with ACTION_SEND_MULTIPLE.
 * shareFiles and shareFilesOfType fall back to share when they collect only one URI, so a lone
 * file gets its own MIME type.
 */
package com.mirovik.star.filemanager.task;

import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.util.FileUtil;
import com.mirovik.star.filemanager.util.MimeTypeMap;
import com.mirovik.star.filemanager.util.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public final class FileActions {

    /**
     * Created once. Later getInstance calls return it and ignore their context argument, so share
     * intents start from the first caller's context.
     */
    public static FileActions instance;
    private Context     context;
    private FileActions(Context context) {
        this.context = context;
    }

    public final static FileActions getInstance(Context context) {
        if (null == instance) {
            instance = new FileActions(context);
        }
        return instance;
    }

    public static boolean setWallpaper(Context context, File file) {
        try {
            // The whole file is streamed to WallpaperManager.setStream. Any exception, such as
            // FileNotFoundException for a missing file, is logged and becomes a false return.
            WallpaperManager.getInstance(context).setStream(new FileInputStream(file));
            return true;
        } catch (Exception ex) {
            Log.e("setWallpaper", "setWallpaper", ex);
        }
        return false;
    }

    /**
     * Updates the MediaStore audio row if exactly one row has this path, or inserts a row if none
     * does. It then sets that URI as the default for each flagged type. Returns false, changing
     * no default, when the query returns null, more than one row matches or the insert fails.
     */
    public static boolean setAsRingtone(Context context, File file, boolean asRingtone, boolean asNotification, boolean asAlarm) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        String title = file.getName();
        // Strips the text after the last dot: "song.mp3" gives "song", while ".tone" keeps its
        // full name because pos is 0.
        int pos = title.lastIndexOf(".");
        if (pos > 0) {
            title = title.substring(0, pos);
        }
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        // The extension is read from the lowercased path, so "Ring.MP3" is looked up as "mp3"; the
        // query below still matches the path in its original case.
        String filePath = file.getAbsolutePath().toLowerCase();
        String mimeType = MimeTypeMap.getInstance().getMimeType(MimeTypeMap.getExtension(filePath));
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        final String[] cursor_cols = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA };
        final String where = MediaStore.Audio.Media.DATA + "=?";
        final String[] whereArgs = { file.getAbsolutePath() };
        boolean result = false;

        // Looks for external audio rows whose DATA equals the absolute path, reading only _ID and
        // DATA.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor_cols, where, whereArgs, null);
        if (null != cursor) {
            if (cursor.getCount() == 1) {
                /*
                 * This file exists in the MediaStore.
                 */
                cursor.moveToFirst();
                // The projection lists _ID first, so column 0 is read as the row id.
                long audioId = cursor.getLong(0);
                // Writes the new title, size and MIME type into the matching row before its URI is
                // used as a default.
                context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, where, whereArgs);
                Uri uri = Uri.parse("content://media/external/audio/media/" + audioId);
                // Set ringtone
                if (asRingtone) {
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
                }
                if (asNotification) {
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
                }
                if (asAlarm) {
                    RingtoneManager.setActualDefaultRingtoneUri(context,
                            RingtoneManager.TYPE_ALARM, uri);
                }
                result = true;
            } else if (cursor.getCount() == 0) {
                // not in the MediaStore yet: insert it
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                // insert returns the new row's URI, which is used directly as the default; a null
                // return leaves result false.
                Uri newUri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                if (newUri != null) {
                    if (asRingtone) {
                        RingtoneManager.setActualDefaultRingtoneUri(context,
                                RingtoneManager.TYPE_RINGTONE, newUri);
                    }
                    if (asNotification) {
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newUri);
                    }
                    if (asAlarm) {
                        RingtoneManager.setActualDefaultRingtoneUri(context,
                                RingtoneManager.TYPE_ALARM, newUri);
                    }
                    result = true;
                }
            }
            // Reached on every branch where the query gave a cursor, including the case of several
            // matching rows.
            cursor.close();
        }
        return result;
    }

    public final void share(File file) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // A directory is shared as the URIs that FileUtil.collectFileUris gathers from it, under
        // the wildcard type because the files may differ.
        if (file != null && file.isDirectory()) {
            ArrayList <Parcelable> fileList = new ArrayList <Parcelable>();
            FileUtil.collectFileUris(file, fileList);
            sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileList);
            sendIntent.setType("*/*"); //Multiple File
        } else {
            String filePath = file.getAbsolutePath();
            String mimeType = MimeTypeMap.getInstance().getMimeType(
                    MimeTypeMap.getExtension(filePath));
            if (!Strings.isEmpty(mimeType)) {
                if (android.os.Build.VERSION.SDK_INT <= 10 && mimeType.startsWith("application")) {
                    sendIntent.setType("*/*");
                } else {
                    sendIntent.setType(mimeType);
                }
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            } else {
                sendIntent.setType("*/*");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
        }
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.send)));
    }

    public final void shareFiles(List files) {
        ArrayList<Uri> fileUris = FileUtil.collectUris(files);
        // An empty URI list, whatever the size of the input list, only shows a toast and starts
        // nothing.
        if (fileUris.isEmpty()) {
            Toast.makeText(context, R.string.please_select_at_least_one, Toast.LENGTH_SHORT)
                    .show();
        } else if (fileUris.size() == 1) {
            Uri fileUri = fileUris.get(0);
            this.share(new File(fileUri.getPath()));
        } else {
            Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
            sendIntent.setType("*/*"); // Multiple File
            context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share)));
        }
    }

    public final void shareFilesOfType(List files, String type) {
        ArrayList<Uri> fileUris = FileUtil.collectUris(files);
        if (fileUris.isEmpty()) {
            Toast.makeText(context, R.string.please_select_at_least_one, Toast.LENGTH_SHORT)
                    .show();
        } else if (fileUris.size() == 1) {
            Uri fileUri = fileUris.get(0);
            this.share(new File(fileUri.getPath()));
        } else {
            Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
            // An empty type falls back to the wildcard.
            if (!Strings.isEmpty(type)) {
                sendIntent.setType(type);
            } else {
                sendIntent.setType("*/*"); // Multiple File
            }
            context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share)));
        }
    }

}
