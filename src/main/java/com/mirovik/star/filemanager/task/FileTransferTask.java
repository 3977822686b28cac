/*
 * Copies or moves the selected files and folders into one destination folder as a Runnable,
 * sending a message to a callback for each created folder and file and then the final count. run
 * walks the item list and handles top-level folders itself. It passes nested folders to
 * transferEntry, which recurses, and every single file goes through transferFile. Mode 1 deletes
 * sources after copying, and modes 1 and 2 rename on name clashes through uniqueFile. Each copied
 * file of a known type is registered in the app database or the media store, and the per-type
 * counts and byte totals kept in the fields are added to the application's adapters and saved once
 * the walk ends.
 */
package com.mirovik.star.filemanager.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;

import com.mirovik.star.filemanager.FileManagerApplication;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.database.FileDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * RefreshListener supplies onRefresh, used here only as the cancel switch, and Runnable supplies
 * run, the single entry point that does all the work.
 */
public final class FileTransferTask implements RefreshListener, Runnable {
    
    private Context context;
    /**
     * Despite its name, this is the destination folder: every item is copied or moved into it.
     */
    private File source;
    /**
     * Raw list, which run casts to FileInfo elements; each element names a file or folder to
     * transfer.
     */
    private ArrayList items;
    /**
     * 1 moves, deleting sources after copying; 2 keeps sources. Both rename on clashes. With any
     * other value, top-level folders are skipped and files are copied with overwriting and no
     * bookkeeping.
     */
    private int mode;
    /**
     * Set by onRefresh. transferEntry and transferFile test it before each entry, so a file copy
     * already under way still finishes.
     */
    private boolean cancelled;
    /**
     * Receives a message string per created folder and file and finally the count. When it is
     * null, nothing is counted either, because fileCount only grows inside the null checks.
     */
    private ValueCallback listener;
    
    /**
     * Reused by transferFile for the database lookups; each cursor is closed right after its count
     * is read.
     */
    private Cursor docCursor;
    private Cursor archiveCursor;
    private Cursor apkCursor;
    private Cursor videoCursor;
    
    /**
     * Entries newly registered during this run, per type; run adds them to the application's
     * adapter totals.
     */
    private int apkCount;
    private int archiveCount;
    private int docCount;
    private int imageCount;
    private int audioCount;
    private int videoCount;
    
    /**
     * Byte sizes of the newly registered files, per type, added to the list adapter totals at the
     * end of run.
     */
    private long docBytes;
    private long archiveBytes;
    private long apkBytes;
    private long imageBytes;
    private long audioBytes;
    private long videoBytes;
    
    /**
     * Folders and files reported to the listener, plus in mode 1 any top-level folder that already
     * existed at the destination.
     */
    private int fileCount;
    
    private FileDatabase database;
    private FileManagerApplication app;
    /**
     * Used with find(), so a single quote anywhere in the path matches.
     */
    private Pattern quotePattern = Pattern.compile("'");
    private Matcher matcher;
    
    /**
     * Only stores its arguments; nothing happens until run is called.
     */
    public FileTransferTask(final Context context, final File source, final ArrayList items, final int mode, ValueCallback resultHandler, FileDatabase database, FileManagerApplication app) {
        this.context = context;
        this.source = source;
        this.items = items;
        this.mode = mode;
        listener = resultHandler;
        this.database = database;
        this.app = app;
    }
    
    // Appends or increments a "(n)" suffix until the name is not taken.
    private File uniqueFile(File dest, int count) {
        final String name = dest.getName();
        final int dotIndex = name.lastIndexOf(".");
        // Example: dest a.txt with count 1 gives the suffix (1); a does not end in it, so the
        // result is a(1).txt. If that exists, the call recurses on a(1).txt with count 1: the base
        // a(1) ends with (1), so it is stripped and count becomes 2, giving a(2).txt, and so on.
        final String suffix = new StringBuilder("(").append(count).append(")").toString();
        String uniqueName;
        // A dot at index 0, as in .nomedia, counts as no extension, so the suffix goes at the very
        // end: .nomedia(1).
        if (dotIndex > 0) {
            String baseName = name.substring(0, dotIndex);
            final String extension = name.substring(dotIndex);
            if (baseName.endsWith(suffix)) {
                // replace removes every occurrence of the suffix in the base, not only the
                // trailing one.
                baseName = baseName.replace(suffix, "");
                count = count + 1;
            }
            uniqueName = new StringBuilder(baseName).append("(").append(count).append(")").append(extension).toString();
        } else {
            String baseName = name;
            if (baseName.endsWith(suffix)) {
                baseName = baseName.replace(suffix, "");
                count = count + 1;
            }
            uniqueName = new StringBuilder(baseName).append("(").append(count).append(")").toString();
        }
        // The new name sits in the same folder as dest; recursion stops at the first name that
        // does not exist.
        final File uniquePath = new File(dest.getParent(), uniqueName);
        if (uniquePath.exists()) {
            return uniqueFile(uniquePath, count);
        }
        return uniquePath;
    }
    
    /**
     * Copies one folder tree or file into the folder dest. A folder is recreated as dest/name,
     * which is reported only when mkdir creates it. Its children are then walked: folders by
     * recursion with the new folder as parent, files through transferFile. It never renames a
     * clashing folder, so contents merge into an existing one.
     */
    private void transferEntry(File src, String dest) {
        if (src != null && !cancelled) {
            if (src.isDirectory()) {
                final String srcName = src.getName();
                final File file = new File(new StringBuilder(dest).append("/").append(srcName).toString());
                if (file.mkdir()) {
                    if (listener != null) {
                        StringBuilder sb = new StringBuilder();
                        fileCount ++;
                        listener.onValue(sb.append(context.getString(R.string.make_folder)).append(file.getAbsolutePath()).toString());
                    }
                }
                final File[] sourceFiles = src.listFiles();
                if (sourceFiles != null) {
                    for (File sourceFile : sourceFiles) {
                        // Checked per child, so a cancel leaves the rest of this folder untouched.
                        if (cancelled) {
                            return;
                        }
                        if (sourceFile != null) {
                            if (sourceFile.isDirectory()) {
                                StringBuilder sb = new StringBuilder();
                                transferEntry(sourceFile, sb.append(file.getAbsolutePath()).toString());
                            } else {
                                transferFile(sourceFile, new File(new StringBuilder(file.getAbsolutePath()).append("/").append(sourceFile.getName()).toString()));
                            }
                        }
                    }
                }
                
                if (mode == 1) { // Cut
                    // File.delete returns false for a non-empty folder, so the folder is removed
                    // only if every child was moved out.
                    src.delete();
                }
            } else {
                transferFile(src, new File(new StringBuilder(dest).append("/").append(src.getName()).toString()));
            }
        }
    }
    
    /**
     * Copies src to dest. After a successful copy it updates the bookkeeping, and in mode 1 it
     * deletes src. Returns false when src is missing, a cancel was requested or the copy throws. A
     * directory src only gets dest created and returns true, with no message or count.
     */
    private boolean transferFile(File src, File dest) {
        boolean result = false;
        
        if (src.exists() && !cancelled) {
            try {
                if (src.isDirectory()) {
                    dest.mkdir();
                    return true;
                }
                // Modes 1 and 2 pick a free name such as b(1).jpg instead of overwriting. Other
                // modes overwrite, since FileOutputStream truncates an existing file.
                boolean isExist = dest.getAbsoluteFile().exists();
                
                if (mode == 2 && isExist) {
                    dest = uniqueFile(dest, 1);
                } else if (mode == 1 && isExist) {
                    dest = uniqueFile(dest, 1);
                }
                
                FileInputStream in = new FileInputStream(src);
                FileOutputStream out = new FileOutputStream(dest);
                // Copies in 32 KiB chunks until read returns -1.
                byte[] buf = new byte[32 * 1024];
                
                int bytesRead;
                
                while ((bytesRead = in.read(buf)) != -1) {
                    out.write(buf, 0, bytesRead);
                }
                
                out.close();
                in.close();
            } catch (Exception e) {
                // The error is only logged and false returned, so no message, bookkeeping or
                // source deletion follows.
                Log.e("Exception", "Exception", e);
                return result;
            }
            
            if (listener != null) {
                StringBuilder sb = new StringBuilder();
                fileCount ++;
                listener.onValue(sb.append(context.getString(R.string.make_file)).append(dest.getAbsolutePath()).toString());
            }
            
            // Mode 2 registers the new copy. The lowercased destination name is tested against
            // each extension group in turn, and the path is inserted and counted only when no
            // entry for it exists yet. Hidden and empty files are skipped.
            if (mode == 2) {
                // Paths containing a single quote are left out of the bookkeeping
                matcher = quotePattern.matcher(dest.getAbsolutePath());
                if(!matcher.find()) {
                    String name = dest.getName().toLowerCase();
                    
                    // The pattern needs at least one character before the dot, so a bare name such
                    // as .zip matches no group.
                    if (name.matches("^.+\\.(kz|jar|zip|gz|bz2|tar|7z|rar)$")) {
                        if (!dest.isHidden() && dest.length() > 0) {
                            String path = dest.getAbsolutePath();
                            long size = dest.length();
                            
                            // Lookups and inserts use the destination path, so a renamed second
                            // copy such as a(1).zip counts as a separate entry.
                            archiveCursor = database.findArchiversByPath(path);
                            if (archiveCursor != null) {
                                if (archiveCursor.getCount() == 0) {
                                    archiveCount ++;
                                    archiveBytes += size;
                                    database.insertArchiver(path);
                                }
                                archiveCursor.close();
                            }
                        }
                    } else if (name.matches("^.+\\.(apk)$")) {
                        if (!dest.isHidden() && dest.length() > 0) {
                            
                            String path = dest.getAbsolutePath();
                            long size = dest.length();
                            
                            apkCursor = database.findApkArchiversByPath(path);
                            if (apkCursor != null) {
                                if (apkCursor.getCount() == 0) {
                                    database.insertApkArchiver(path);
                                    
                                    apkCount ++;
                                    apkBytes += size;
                                }
                                apkCursor.close();
                            }
                        }
                    } else if (name.matches("^.+\\.(doc|docx|pdf|xls|xlsx|ppt|pptx|txt|epub)$")) {
                        if (!dest.isHidden() && dest.length() > 0) {
                            
                            String path = dest.getAbsolutePath();
                            long size = dest.length();
                            
                            docCursor = database.findDocumentsByPath(path);
                            if (docCursor != null) {
                                if (docCursor.getCount() == 0) {
                                    database.insertDocument(path, 0);
                                    
                                    docCount ++;
                                    docBytes += size;
                                }
                                docCursor.close();
                            }
                        }
                    } else if (name.matches("^.+\\.(jpg|png|bmp|jpeg|jpe|gif|tif|tga)$")) {
                        // Images and audio go to the system media store instead of the app
                        // database; the new row holds just the path in the DATA column.
                        if (!dest.isHidden() && dest.length() > 0) {
                            String path = dest.getAbsolutePath();
                            long size = dest.length();

                            String[] columns = {BaseColumns._ID, MediaColumns.DATA};
                            String selection = MediaColumns.DATA + "='" + path + "'";
                            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection, null, null);
                            if (cursor != null) {
                                if (cursor.getCount() == 0 && size > 0) {
                                    ContentValues cv = new ContentValues();
                                    cv.put(MediaColumns.DATA, path);
                                    context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                                    
                                    imageCount ++;
                                    imageBytes += size;
                                }
                                cursor.close();
                            }
                        }
                    } else if (name.matches("^.+\\.(imy|mp3|3gpp|mid|wav|midi|wma|aac|vqf|flac|ape|ogg|m4a|aiff|amr|awb)$")) {
                        if (!dest.isHidden() && dest.length() > 0) {
                            String path = dest.getAbsolutePath();
                            long size = dest.length();
                            String[] columns = {BaseColumns._ID, MediaColumns.DATA};
                            String selection = MediaColumns.DATA + "='" + path + "'";
                            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, selection, null, null);
                            if (cursor != null) {
                                if (cursor.getCount() == 0) {
                                    ContentValues cv = new ContentValues();
                                    cv.put(MediaColumns.DATA, path);
                                    context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv);
                                    
                                    audioCount ++;
                                    audioBytes += size;
                                    
                                }
                                cursor.close();
                            }
                        }
                    } else if (name.matches("^.+\\.(mp4|3gp|avi|mov|rm|rmvb|wmv|flv|mpg|mkv|mpeg)$")) {
                        if (!dest.isHidden() && dest.length() > 0) {
                            String path = dest.getAbsolutePath();
                            long size = dest.length();
                            
                            videoCursor = database.findVideosByPath(path);
                            if (videoCursor != null) {
                                if (videoCursor.getCount() == 0) {
                                    // The mode argument is 2 on this path, while documents in this
                                    // branch are inserted with 0.
                                    database.insertVideo(path, mode);
                                    
                                    videoCount ++;
                                    videoBytes += size;
                                }
                                videoCursor.close();
                            }
                        }
                    }
                }
            } else if (mode == 1) {
                // The quote test here looks at the source path, not the destination.
                matcher = quotePattern.matcher(src.getAbsolutePath());
                if(!matcher.find()) {
                    String name = dest.getName().toLowerCase();
                    
                    if (name.matches("^.+\\.(kz|jar|zip|gz|bz2|tar|7z|rar)$")) {
                        if (dest.length() > 0) {
                            long size = dest.length();
                            
                            archiveCursor = database.findArchiversByPath(src.getAbsolutePath());
                            if (archiveCursor != null) {
                                if (archiveCursor.getCount() == 0) {
                                    archiveCount ++;
                                    archiveBytes += size;
                                    database.insertArchiver(dest.getAbsolutePath());
                                } else {
                                    archiveCursor.moveToFirst();
                                    // Column 0 of the found row is taken as the record id; an id
                                    // of 0 or less leaves the record unchanged.
                                    long id = archiveCursor.getLong(0);
                                    if (id > 0) {
                                        database.updateArchiverPath(id, dest.getAbsolutePath(), 0);
                                    }
                                }
                                archiveCursor.close();
                            }
                        }
                    } else if (name.matches("^.+\\.(apk)$")) {
                        if (dest.length() > 0) {
                            
                            long size = dest.length();
                            
                            apkCursor = database.findApkArchiversByPath(src.getAbsolutePath());
                            if (apkCursor != null) {
                                if (apkCursor.getCount() == 0) {
                                    database.insertApkArchiver(dest.getAbsolutePath());
                                    
                                    apkCount ++;
                                    apkBytes += size;
                                } else {
                                    apkCursor.moveToFirst();
                                    long id = apkCursor.getLong(0);
                                    if (id > 0) {
                                        database.updateApkArchiverPath(id, dest.getAbsolutePath());
                                    }
                                }
                                apkCursor.close();
                            }
                        }
                    } else if (name.matches("^.+\\.(doc|docx|pdf|xls|xlsx|ppt|pptx|txt|epub)$")) {
                        if (dest.length() > 0) {
                            
                            long size = dest.length();
                            
                            docCursor = database.findDocumentsByPath(src.getAbsolutePath());
                            if (docCursor != null) {
                                if (docCursor.getCount() == 0) {
                                    // Here the mode argument is 1, unlike the 0 used for documents
                                    // in mode 2.
                                    database.insertDocument(dest.getAbsolutePath(), mode);
                                    docCount ++;
                                    docBytes += size;
                                } else {
                                    docCursor.moveToFirst();
                                    long id = docCursor.getLong(0);
                                    if (id > 0) {
                                        database.updateDocumentPath(id, dest.getAbsolutePath(), 0);
                                    }
                                }
                                docCursor.close();
                            }
                        }
                    } else if (name.matches("^.+\\.(jpg|png|bmp|jpeg|jpe|gif|tif|tga)$")) {
                        // When moving, only images over 10240 bytes get bookkeeping; smaller ones
                        // are left without any media store change.
                        if (dest.length() > 10240) {
                            long size = dest.length();
                            
                            String[] columns = {BaseColumns._ID, MediaColumns.DATA};
                            String selection = MediaColumns.DATA + "='" + src.getAbsolutePath() + "'";
                            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection, null, null);
                            if (cursor != null) {
                                if (cursor.getCount() == 0) {
                                    ContentValues cv = new ContentValues();
                                    cv.put(MediaColumns.DATA, dest.getAbsolutePath());
                                    context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                                    
                                    imageCount ++;
                                    imageBytes += size;
                                } else {
                                    // The media store row is moved by deleting the row for the
                                    // source path and inserting a new one for dest, rather than by
                                    // an update.
                                    String deleteSelection = MediaColumns.DATA + "='" + src.getAbsolutePath() + "'";
                                    context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, deleteSelection, null);
                                    ContentValues cv = new ContentValues();
                                    cv.put(MediaColumns.DATA, dest.getAbsolutePath());
                                    context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                                    
                                }
                                cursor.close();
                            }
                        }
                    } else if (name.matches("^.+\\.(imy|mp3|3gpp|mid|wav|midi|wma|aac|vqf|flac|ape|ogg|m4a|aiff|amr|awb)$")) {
                        if (dest.length() > 0) {
                            long size = dest.length();
                            String[] columns = {BaseColumns._ID, MediaColumns.DATA};
                            String selection = MediaColumns.DATA + "='" + src.getAbsolutePath() + "'";
                            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, selection, null, null);
                            if (cursor != null) {
                                if (cursor.getCount() == 0) {
                                    ContentValues cv = new ContentValues();
                                    cv.put(MediaColumns.DATA, dest.getAbsolutePath());
                                    context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv);
                                    
                                    audioCount ++;
                                    audioBytes += size;
                                    
                                } else {
                                    String deleteSelection = MediaColumns.DATA + "='" + src.getAbsolutePath() + "'";
                                    context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, deleteSelection, null);
                                    ContentValues cv = new ContentValues();
                                    cv.put(MediaColumns.DATA, dest.getAbsolutePath());
                                    context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv);
                                }
                                cursor.close();
                            }
                        }
                    } else if (name.matches("^.+\\.(mp4|3gp|avi|mov|rm|rmvb|wmv|flv|mpg|mkv|mpeg)$")) {
                        // Moved videos are looked up in the media store, whereas copied videos are
                        // registered in the app database.
                        if (dest.length() > 0) {
                            long size = dest.length();
                            String[] columns = {BaseColumns._ID, MediaColumns.DATA};
                            String selection = MediaColumns.DATA + "='" + src.getAbsolutePath() + "'";
                            Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, selection, null, null);
                            if (cursor != null) {
                                if (cursor.getCount() == 0 ) {
                                    ContentValues cv = new ContentValues();
                                    cv.put(MediaColumns.DATA, dest.getAbsolutePath());
                                    context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cv);
                                    
                                    videoCount ++;
                                    videoBytes += size;
                                } else {
                                    String deleteSelection = MediaColumns.DATA + "='" + src.getAbsolutePath() + "'";
                                    context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, deleteSelection, null);
                                    ContentValues cv = new ContentValues();
                                    cv.put(MediaColumns.DATA, dest.getAbsolutePath());
                                    context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cv);
                                }
                                cursor.close();
                            }
                        }
                    }
                }
            }
            if (mode == 1) {
                // Reached only after a copy without exception, so a failed move keeps its source.
                src.delete();
            }
            result = true;
        }
        return result;
    }
    
    @Override
    public final void onRefresh() {
        // May be called while run is working; it only raises the flag the copy methods test.
        cancelled = true;
    }
    
    @Override
    public final void run() {
        try {
            database.open();
            // With no items or no destination nothing is copied, but the statistics block below
            // still runs.
            if (items != null && source != null) {
                for (FileInfo fi : (ArrayList<FileInfo>)items) {
                    // An item whose path equals the destination, or contains it, is skipped, so a
                    // folder is not copied into itself or one of its own subfolders.
                    if (fi != null && fi.getFile() != null && !source.getAbsolutePath().equals((fi.getFile()).getAbsolutePath())
                            && !source.getAbsolutePath().startsWith(fi.getFile().getAbsolutePath() + "/")) {
                        // Example: for destination /sdcard/a/b, the item /sdcard/a is skipped
                        // because it contains the destination, while /sdcard/ab passes thanks to
                        // the trailing slash in the test.
                        if (fi.getFile().isDirectory()) {
                            final String dirName = fi.getFile().getName();
                            File dir = new File(new StringBuilder(String.valueOf(source.getAbsoluteFile())).append("/").append(dirName).toString());
                            
                            boolean isExist = dir.exists();
                            // Only mode 2 renames a clashing top-level folder. In mode 1 the
                            // folder merges into the existing one, and it is counted here without
                            // a message because the mkdir below then fails.
                            if (isExist && mode == 2) {
                                dir = uniqueFile(new File(new StringBuilder(String.valueOf(source.getAbsoluteFile())).append("/").append(dirName).toString()), 1);
                            } else if (isExist && mode == 1 && listener != null) {
                                fileCount ++;
                            }
                            
                            // Any other mode does nothing with folders.
                            if (mode == 2 || mode == 1) {
                                if (dir.mkdir()) {
                                    if (listener != null) {
                                        fileCount ++;
                                        listener.onValue(new StringBuilder(context.getString(R.string.make_folder)).append(dir.getAbsolutePath()).toString());
                                    }
                                }
                                
                                // The children are handled here rather than by calling
                                // transferEntry on the folder itself, so that a folder renamed
                                // above stays their parent.
                                final File[] files = fi.getFile().listFiles();
                                if (files != null) {
                                    for (File file : files) {
                                        if (file != null) {
                                            if (file.isDirectory()) {
                                                transferEntry(file, dir.getAbsolutePath());
                                            } else {
                                                transferFile(file, new File(new StringBuilder(dir.getAbsolutePath()).append("/").append(file.getName()).toString()));
                                            }
                                        }
                                    }
                                }
                            }
                            
                            if (mode == 1) {
                                // Removes the folder only if the moves emptied it, because
                                // File.delete fails on a non-empty folder.
                                fi.getFile().delete();
                            }
                        } else {
                            // Files go straight to transferFile, which handles a name clash
                            // itself.
                            String name = fi.getFile().getName();
                            File dest = new File(new StringBuilder(String.valueOf(source.getAbsoluteFile())).append("/").append(name).toString());
                            transferFile(fi.getFile(), dest);

                        }
                    }
                }
            }
            
            // Each per-type count and byte total is added to its adapter value, for example
            // apkCount to top and apkBytes to used. Then all adapter values, including ones this
            // task never changes, are written by updateStatistics.
            if (app != null && app.getAdapter() != null) {
                app.getAdapter().setTop(app.getAdapter().getTop() + apkCount);
                app.getAdapter().setRight(app.getAdapter().getRight() + archiveCount);
                app.getAdapter().setLeft(app.getAdapter().getLeft() + docCount);
                app.getAdapter().setPaddingLeft(app.getAdapter().getPaddingLeft() + audioCount);
                app.getAdapter().setBottom(app.getAdapter().getBottom() + imageCount);
                app.getAdapter().setPaddingTop(app.getAdapter().getPaddingTop() + videoCount);
                
                app.getListAdapter().setUsed(app.getListAdapter().getUsed() + apkBytes);
                app.getListAdapter().setFree(app.getListAdapter().getFree() + archiveBytes);
                app.getListAdapter().setTotal(app.getListAdapter().getTotal() + docBytes);
                app.getListAdapter().setReserved(app.getListAdapter().getReserved() + audioBytes);
                app.getListAdapter().setCached(app.getListAdapter().getCached() + imageBytes);
                app.getListAdapter().setBuffered(app.getListAdapter().getBuffered() + videoBytes);
                
                database.updateStatistics(app.getListAdapter().getTotal(),
                        app.getListAdapter().getUsed(),
                        app.getListAdapter().getFree(),
                        app.getListAdapter().getCached(),
                        app.getListAdapter().getReserved(),
                        app.getListAdapter().getBuffered(),
                        app.getAdapter().getLeft(),
                        app.getAdapter().getTop(),
                        app.getAdapter().getRight(),
                        app.getAdapter().getBottom(),
                        app.getAdapter().getPaddingLeft(),
                        app.getAdapter().getPaddingTop(),
                        app.getAdapter().getPaddingRight(),
                        app.getAdapter().getPaddingBottom(),
                        app.getAdapter().getSpacing());
            }
            database.close();
        } catch (Exception ex) {
        }
        // Sits after the try, so it fires even when the walk ended by an exception or a cancel.
        if (listener != null) {
            listener.onValue(fileCount);
        }
    }
}
