package com.android.providers.media;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the device's media provider (authority "media") and its media scanner, which
 * Robolectric does not have. Rows live in an SQLite database: the files table holds images (media
 * type 1), audio (2) and video (3) under content://media/external/{images,audio,video}/media[/id]
 * and all of them under content://media/external/file[/id]; the thumbnails table starts empty.
 * A row written with _data gets the columns the device fills from the file (name, title, size,
 * dates, mime type, bucket). The scanner indexes a file on ACTION_MEDIA_SCANNER_SCAN_FILE or
 * through scanFile, and the whole card through scanVolume, as the device does once it is mounted.
 */
public class MediaProvider extends ContentProvider {

    private static final int FILES = 0, IMAGES = 1, AUDIO = 2, VIDEO = 3, THUMBNAILS = 4, ITEM = 10;

    /** Mime type, then the extensions the scanner indexes under it. */
    private static final String[][] TYPES = {
            { "image/jpeg", "jpg", "jpeg", "jpe" }, { "image/png", "png" }, { "image/gif", "gif" },
            { "image/bmp", "bmp" }, { "image/tiff", "tif", "tiff" }, { "image/x-tga", "tga" },
            { "audio/mpeg", "mp3" }, { "audio/x-wav", "wav" }, { "audio/ogg", "ogg" }, { "audio/x-ms-wma", "wma" },
            { "audio/aac", "aac" }, { "audio/flac", "flac" }, { "audio/x-ape", "ape" }, { "audio/mp4", "m4a" },
            { "audio/amr", "amr" }, { "audio/amr-wb", "awb" }, { "audio/midi", "mid", "midi" },
            { "audio/imelody", "imy" }, { "audio/x-aiff", "aiff" }, { "audio/3gpp", "3gpp" },
            { "video/mp4", "mp4" }, { "video/3gpp", "3gp" }, { "video/x-msvideo", "avi" },
            { "video/quicktime", "mov" }, { "video/x-ms-wmv", "wmv" }, { "video/x-flv", "flv" },
            { "video/mpeg", "mpg", "mpeg" }, { "video/x-matroska", "mkv" }, { "video/x-pn-realvideo", "rm", "rmvb" } };

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI("media", "*/file", FILES);
        MATCHER.addURI("media", "*/file/#", FILES + ITEM);
        MATCHER.addURI("media", "*/images/media", IMAGES);
        MATCHER.addURI("media", "*/images/media/#", IMAGES + ITEM);
        MATCHER.addURI("media", "*/audio/media", AUDIO);
        MATCHER.addURI("media", "*/audio/media/#", AUDIO + ITEM);
        MATCHER.addURI("media", "*/video/media", VIDEO);
        MATCHER.addURI("media", "*/video/media/#", VIDEO + ITEM);
        MATCHER.addURI("media", "*/images/thumbnails", THUMBNAILS);
        MATCHER.addURI("media", "*/images/thumbnails/#", THUMBNAILS + ITEM);
        MATCHER.addURI("media", "*/video/thumbnails", THUMBNAILS);
        MATCHER.addURI("media", "*/video/thumbnails/#", THUMBNAILS + ITEM);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " title TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER, datetaken INTEGER,"
                + " mime_type TEXT, media_type INTEGER DEFAULT 0, bucket_id INTEGER, bucket_display_name TEXT,"
                + " orientation INTEGER DEFAULT 0, album TEXT, artist TEXT, is_music INTEGER DEFAULT 0,"
                + " duration INTEGER, bookmark INTEGER)");
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, image_id INTEGER,"
                + " video_id INTEGER, kind INTEGER, width INTEGER, height INTEGER)");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");
        getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                scanFile(context.getContentResolver(), new File(intent.getData().getPath()));
            }
        }, filter);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        List<String> args = new ArrayList<String>();
        // The caller's selection ends the statement's text, as the app's bucket query needs: it
        // closes the parenthesis itself, adds GROUP BY and comments out the rest.
        String sql = "SELECT " + (projection == null ? "*" : TextUtils.join(",", projection)) + " FROM "
                + table(match) + " WHERE " + where(uri, match, selection, selectionArgs, args)
                + (sortOrder == null ? "" : " ORDER BY " + sortOrder);
        return db.rawQuery(sql, args.toArray(new String[0]));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        ContentValues row = new ContentValues(values);
        if (match != THUMBNAILS) {
            if (match != FILES) {
                row.put("media_type", match);
            }
            describe(row);
            if (!row.containsKey("date_added")) {
                row.put("date_added", System.currentTimeMillis() / 1000);
            }
        }
        long id = db.insert(table(match), null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        ContentValues row = new ContentValues(values);
        if (match % ITEM != THUMBNAILS) {
            describe(row);
        }
        List<String> args = new ArrayList<String>();
        return db.update(table(match), row, where(uri, match, selection, selectionArgs, args),
                args.toArray(new String[0]));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        List<String> args = new ArrayList<String>();
        return db.delete(table(match), where(uri, match, selection, selectionArgs, args), args.toArray(new String[0]));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Indexes one file as the device's scanner does: an image, audio or video file gets its row,
     * or has its row refreshed; any other file is left out.
     */
    public static void scanFile(ContentResolver resolver, File file) {
        int type = mediaType(file.getName());
        if (type == FILES || !file.isFile()) {
            return;
        }
        Uri uri = type == IMAGES ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : type == AUDIO ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        if (resolver.update(uri, values, MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() }) == 0) {
            resolver.insert(uri, values);
        }
    }

    /**
     * Scans the external storage as the device does once it is mounted: it broadcasts
     * ACTION_MEDIA_SCANNER_STARTED, indexes every media file outside hidden folders and folders
     * holding .nomedia, drops the rows of files that are gone, then broadcasts
     * ACTION_MEDIA_SCANNER_FINISHED.
     */
    public static void scanVolume(Context context) {
        File root = Environment.getExternalStorageDirectory();
        ContentResolver resolver = context.getContentResolver();
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_STARTED, Uri.fromFile(root)));
        scanTree(resolver, root);
        Uri files = MediaStore.Files.getContentUri("external");
        Cursor cursor = resolver.query(files, new String[] { "_id", "_data" }, null, null, null);
        while (cursor.moveToNext()) {
            if (!new File(cursor.getString(1)).exists()) {
                resolver.delete(ContentUris.withAppendedId(files, cursor.getLong(0)), null, null);
            }
        }
        cursor.close();
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.fromFile(root)));
    }

    private static void scanTree(ContentResolver resolver, File dir) {
        File[] children = dir.listFiles();
        if (children == null || new File(dir, ".nomedia").exists()) {
            return;
        }
        for (File child : children) {
            if (child.isHidden()) {
                continue;
            }
            if (child.isDirectory()) {
                scanTree(resolver, child);
            } else {
                scanFile(resolver, child);
            }
        }
    }

    private static String table(int match) {
        if (match < 0) {
            throw new IllegalArgumentException("Unknown media uri");
        }
        return match % ITEM == THUMBNAILS ? "thumbnails" : "files";
    }

    private static String where(Uri uri, int match, String selection, String[] selectionArgs, List<String> args) {
        StringBuilder where = new StringBuilder("1=1");
        int type = match % ITEM;
        if (type >= IMAGES && type <= VIDEO) {
            where.append(" AND media_type=?");
            args.add(String.valueOf(type));
        }
        if (match >= ITEM) {
            where.append(" AND _id=?");
            args.add(uri.getLastPathSegment());
        }
        if (!TextUtils.isEmpty(selection)) {
            where.append(" AND (").append(selection).append(')');
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return where.toString();
    }

    private static String mimeType(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        for (String[] type : TYPES) {
            if (Arrays.asList(type).subList(1, type.length).contains(extension)) {
                return type[0];
            }
        }
        return null;
    }

    private static int mediaType(String name) {
        String mime = mimeType(name);
        return mime == null ? FILES : mime.startsWith("image/") ? IMAGES : mime.startsWith("audio/") ? AUDIO : VIDEO;
    }

    /**
     * Adds the columns the device reads from the file at _data, where the writer gave none.
     */
    private static void describe(ContentValues row) {
        String path = row.getAsString(MediaStore.MediaColumns.DATA);
        if (path == null) {
            return;
        }
        File file = new File(path);
        String name = file.getName();
        File parent = file.getParentFile();
        putIfAbsent(row, "_display_name", name);
        putIfAbsent(row, "title", name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
        putIfAbsent(row, "_size", file.length());
        putIfAbsent(row, "date_modified", file.lastModified() / 1000);
        putIfAbsent(row, "datetaken", file.lastModified());
        putIfAbsent(row, "mime_type", mimeType(name));
        putIfAbsent(row, "media_type", mediaType(name));
        if (parent != null) {
            putIfAbsent(row, "bucket_id", parent.getAbsolutePath().toLowerCase().hashCode());
            putIfAbsent(row, "bucket_display_name", parent.getName());
        }
        if (row.getAsInteger("media_type") == AUDIO) {
            putIfAbsent(row, "album", parent == null ? "<unknown>" : parent.getName());
            putIfAbsent(row, "artist", "<unknown>");
            putIfAbsent(row, "is_music", 1);
        }
    }

    private static void putIfAbsent(ContentValues row, String column, Object value) {
        if (!row.containsKey(column)) {
            row.put(column, value == null ? null : value.toString());
        }
    }
}
