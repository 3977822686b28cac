/*
 * Walks external storage on a background thread looking for cache-like files and folders, and
 * reports progress to a Handler as it goes. run() resets the counters and calls scanFile on the
 * storage root. scanFile recurses and skips excluded paths, only summing their size through
 * countSize. It hands any folder whose name equals a keyword to scanDirectory, which takes
 * everything below it. Matches collect in results, and steps post messages: 7 with the running
 * byte total, 1 with the latest names, 4 with the stats object, then 2 and 3 when the pass ends.
 * All counters are instance fields shared by these methods, so one pass must end before the next
 * run() resets them.
 */
package com.mirovik.star.filemanager.task;

import android.os.Environment;
import android.os.Handler;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.adapter.FileMeta;
import com.mirovik.star.filemanager.util.HandlerUtil;
import com.mirovik.star.filemanager.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressWarnings({ "rawtypes", "unchecked" })
public final class CacheScanner implements Runnable {

    // Shared instance, made on the first call to getInstance().
    public static CacheScanner instance;
    // Only the keys are used, as substrings of lowercased file names and as whole lowercased folder
    // names. For example, "log" also matches "dialog.png".
    private final Map keywords = new HashMap();
    // Receives every progress and end message; set it through setHandler before start().
    private Handler handler;
    private Iterator keyIterator;
    private File storageRoot;
    // Read between files and folders during a pass; volatile so a stop() from another thread is
    // seen by the scan thread.
    private volatile boolean stopped;
    // True for the whole of run() and cleared in its finally block.
    private boolean running;
    private Thread thread;
    private String androidDataPath = "";
    private String sdcard2DataPath = "";
    private String internalSdDataPath = "";
    private String excludeName = "youni";
    // Matched files and folders in the order found; a matched folder is added after its contents.
    // Cleared at the start of each run().
    private ArrayList results = new ArrayList();
    // Number of folder entries in results, so results.size() - dirCount is the number of file
    // entries.
    private int dirCount = 0;
    // Size of every file visited, matched or not, including excluded trees summed by countSize.
    private volatile long totalBytes;
    // Size of matched files only.
    private long fileBytes = 0;
    private final String dcimPath = "sdcard/dcim";
    private final String dcim2Path = "sdcard2/dcim";
    private final String snapshotDir = "snapshot";
    private FileMeta stats = new FileMeta();
    // Ring of the six latest visited names, written from slot 5 down to 0 and then back to 5.
    // After seven names, slot 5 holds the seventh and slots 4 to 0 hold the second to the sixth.
    private int recentIndex = 5;
    private String[] recentNames = new String[6];

    public CacheScanner() {
        if (keywords.isEmpty()) {
            keywords.put(".cache", ".cache");
            keywords.put(".temp", ".temp");
            keywords.put("temp", "temp");
            keywords.put(".tmp", ".tmp");
            keywords.put("bug", "bug");
            keywords.put(".bak", ".bak");
            keywords.put("thumb", "thumb");
            keywords.put(".thumb", ".thumb");
            keywords.put(".thumbnails", ".thumbnails");
            keywords.put("log", "log");
            keywords.put("debug", "debug");
            keywords.put("cache", "cache");
            keywords.put(".log", ".log");
            keywords.put(".fts", ".fts");
            keywords.put(".old", ".old");
            keywords.put(".chk", ".chk");
            keywords.put(".xlk", ".xlk");
            keywords.put("._mp", "._mp");
            keywords.put(".gid", ".gid");
            keywords.put("dump", "dump");
        }
        // The default root is primary external storage; if either extra mount below exists and is
        // writable, the root widens to /mnt so every mount under it is walked.
        storageRoot = Environment.getExternalStorageDirectory();
        File sdcard2 = new File("/mnt/sdcard2");
        if (sdcard2.exists() && sdcard2.canWrite()) {
            storageRoot = new File("/mnt");
        }
        File internalSd = new File("/mnt/internal_sd");
        if (internalSd.exists() && internalSd.canWrite()) {
            storageRoot = new File("/mnt");
        }
        // Lowercase app-data paths under each mount, compared with lowercased paths in scanFile to
        // skip those trees.
        androidDataPath = new File("/mnt/sdcard", "android/data").getAbsolutePath();
        sdcard2DataPath = new File("/mnt/sdcard2", "android/data").getAbsolutePath();
        internalSdDataPath = new File("/mnt/internal_sd", "android/data").getAbsolutePath();
    }

    public static CacheScanner getInstance() {
        if (instance == null) {
            instance = new CacheScanner();
        }
        return instance;
    }

    // The interrupt is swallowed, so interrupting the scan thread does not end a pass; only stop()
    // does.
    private static void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // Handles one path. A file is sized and then matched by substring against every keyword. A
    // folder is skipped if excluded, taken whole if its name equals a keyword, or else walked.
    // Does nothing once stopped, when the sd card is unavailable, or for a null or missing path.
    private void scanFile(File file) {
        if (StorageUtils.isSdcardAvailable() && file != null && file.exists() && !stopped) {
            if (file.isFile()) {
                if (!stopped) {
                    // Size is counted before the exclusion check, so excluded files still add to
                    // the total.
                    totalBytes += file.length();
                    HandlerUtil.sendMessageWithObj(handler, 7, (totalBytes));
                    sleepQuietly(5);

                    String path = file.getAbsolutePath().toLowerCase();
                    // Exclusions are tested as substrings of the lowercased absolute path, so a
                    // match anywhere in the path, in a folder or a file name, skips the file.
                    if (path.contains(dcimPath) ||
                            path.contains(dcim2Path) ||
                            path.contains("/mnt/internal_sd/dcim") ||
                            path.contains(snapshotDir) ||
                            path.contains(androidDataPath) ||
                            path.contains(sdcard2DataPath) ||
                            path.contains(internalSdDataPath) ||
                            path.contains(excludeName) ||
                            path.contains("snda") ||
                            // 忽略文件夹
                            path.contains("legend_wolrd") ||
                            path.contains("sdo")) {
                        return;
                    }
                    String filename = file.getName().toLowerCase();
                    keyIterator = keywords.keySet().iterator();
                    // Any keyword contained in the name marks the file; for example, "app.log"
                    // matches "log".
                    boolean docCache = false;
                    while (keyIterator.hasNext()) {
                        if (filename.contains(((String) keyIterator.next()))) {
                            docCache = true;
                            break;
                        }
                    }
                    recentNames[recentIndex] = filename;
                    recentIndex--;
                    if (recentIndex < 0) {
                        recentIndex = 5;
                    }
                    if (docCache) {
                        fileBytes += file.length();
                        results.add(new FileInfo(file, R.drawable.icon_file));
                        // stats.mode gets the file-entry count, stats.kind the folder count,
                        // stats.lastModified the matched bytes and stats.size the total bytes.
                        stats.mode = results.size() - dirCount;
                        stats.lastModified = fileBytes;
                        stats.kind = dirCount;
                        stats.size = totalBytes;
                        HandlerUtil.sendMessageWithObj(handler, 4, stats);
                    }
                    HandlerUtil.sendMessageWithObj(handler, 1, recentNames);
                    sleepQuietly(10);
                }
            } else {
                String path = file.getAbsolutePath().toLowerCase();
                if (path.contains(dcimPath) ||
                        path.contains(dcim2Path) ||
                        path.contains("/mnt/internal_sd/dcim") ||
                        path.contains(snapshotDir) ||
                        path.contains(androidDataPath) ||
                        path.contains(sdcard2DataPath) ||
                        path.contains(internalSdDataPath) ||
                        path.contains(excludeName) ||
                        path.contains("snda") ||
                        // 忽略文件夹
                        path.contains("legend_wolrd") ||
                        path.contains("sdo")) {
                    // Excluded trees are not matched or listed, only summed into totalBytes.
                    countSize(file);
                    return;
                }
                String fileName = file.getName().toLowerCase();
                keyIterator = keywords.keySet().iterator();
                // Folders match only when the whole lowercased name equals a keyword, such as
                // "cache" or ".thumbnails"; "mycache" does not match.
                boolean containsKey = false;
                while (keyIterator.hasNext()) {
                    if (fileName.equals(((String) keyIterator.next()))) {
                        containsKey = true;
                        break;
                    }
                }

                recentNames[recentIndex] = fileName;
                recentIndex--;
                if (recentIndex < 0) {
                    recentIndex = 5;
                }
                HandlerUtil.sendMessageWithObj(handler, 1, recentNames);
                sleepQuietly(5);

                File[] files = file.listFiles();
                // An empty or unreadable folder ends here, after its name was posted, so even a
                // keyword-named folder with no children is never added.
                if (files == null || files.length == 0) {
                    return;
                }

                if (containsKey) {
                    // The folder's contents are added first and the folder itself last.
                    scanDirectory(file);
                    results.add(new FileInfo(file, R.drawable.icon_file));
                    dirCount++;
                    stats.mode = results.size() - dirCount;
                    stats.lastModified = fileBytes;
                    stats.kind = dirCount;
                    stats.size = totalBytes;
                    HandlerUtil.sendMessageWithObj(handler, 4, stats);
                    return;
                }
                // Files directly inside are matched inline, as in the file branch; subfolders go
                // back through scanFile so they get the exclusion and folder-name checks.
                for (File temp : files) {
                    if (stopped) {
                        return;
                    }
                    if (!temp.isDirectory()) {
                        if (stopped) {
                            return;
                        }
                        totalBytes += temp.length();
                        HandlerUtil.sendMessageWithObj(handler, 7, (totalBytes));
                        sleepQuietly(5);
                        String name = temp.getName().toLowerCase();
                        keyIterator = keywords.keySet().iterator();
                        boolean cache = false;
                        while (keyIterator.hasNext()) {
                            if (name.contains(((String) keyIterator.next()))) {
                                cache = true;
                                break;
                            }
                        }
                        recentNames[recentIndex] = name;
                        recentIndex--;
                        if (recentIndex < 0) {
                            recentIndex = 5;
                        }
                        if (cache) {
                            fileBytes += temp.length();
                            results.add(new FileInfo(temp, R.drawable.icon_file));
                            stats.mode = results.size() - dirCount;
                            stats.lastModified = fileBytes;
                            stats.kind = dirCount;
                            stats.size = totalBytes;
                            HandlerUtil.sendMessageWithObj(handler, 4, stats);
                        }

                        HandlerUtil.sendMessageWithObj(handler, 1, recentNames);
                        sleepQuietly(5);
                    } else {
                        scanFile(temp);
                    }

                }
            }
        }
    }

    // Adds the size of every file under the path to totalBytes, with no matching and no messages;
    // unreadable folders add nothing.
    private void countSize(File file) {
        if (file != null) {
            if (file.isFile()) {
                totalBytes += file.length();
            } else {
                File[] files = file.listFiles();
                if (files == null || files.length == 0) {
                    return;
                }
                for (File temp : files) {
                    if (temp.isFile()) {
                        totalBytes += temp.length();
                    } else {
                        countSize(temp);
                    }
                }
            }
        }
    }

    // Takes everything under a keyword-named folder. Each file and each subfolder becomes a result
    // with no keyword check, and each subfolder is added after its own contents. Unlike scanFile,
    // it applies no exclusion list.
    private void scanDirectory(File file) {
        if (StorageUtils.isSdcardAvailable()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            for (File temp : files) {
                if (stopped) {
                    return;
                }
                if (!temp.isDirectory()) {
                    if (stopped) {
                        return;
                    }
                    totalBytes += temp.length();
                    HandlerUtil.sendMessageWithObj(handler, 7, (totalBytes));
                    sleepQuietly(5);

                    String name = temp.getName().toLowerCase();
                    recentNames[recentIndex] = name;
                    recentIndex--;
                    if (recentIndex < 0) {
                        recentIndex = 5;
                    }
                    fileBytes += temp.length();
                    results.add(new FileInfo(temp, R.drawable.icon_file));
                    stats.mode = results.size() - dirCount;
                    stats.lastModified = fileBytes;
                    stats.kind = dirCount;
                    stats.size = totalBytes;
                    HandlerUtil.sendMessageWithObj(handler, 4, stats);
                    HandlerUtil.sendMessageWithObj(handler, 1, recentNames);
                    sleepQuietly(10);
                } else {
                    String name = temp.getName().toLowerCase();
                    recentNames[recentIndex] = name;
                    recentIndex--;
                    if (recentIndex < 0) {
                        recentIndex = 5;
                    }
                    HandlerUtil.sendMessageWithObj(handler, 1, recentNames);
                    sleepQuietly(5);
                    scanDirectory(temp);
                    // Each nested subfolder counts as a folder entry, so stats.kind includes
                    // nested folders.
                    dirCount++;
                    results.add(new FileInfo(temp, R.drawable.icon_file));
                    stats.mode = results.size() - dirCount;
                    stats.lastModified = fileBytes;
                    stats.kind = dirCount;
                    stats.size = totalBytes;
                    HandlerUtil.sendMessageWithObj(handler, 4, stats);
                    sleepQuietly(5);
                }
            }
        }
    }

    // Only takes effect during a pass, because run() clears the flag when it starts.
    public final void stop() {
        stopped = true;
    }

    public final void setHandler(Handler handler) {
        this.handler = handler;
    }

    public final boolean isRunning() {
        return running;
    }

    // Call only while isRunning() is false: each call starts a new thread on this same object and
    // its shared counters.
    public final void start() {
        thread = new Thread(this);
        thread.start();
    }

    // Returns the same list the scan thread fills, not a copy.
    public final ArrayList getResults() {
        return results;
    }

    @Override
    public final void run() {
        // Counters and stats are reset here, on the scan thread, before the walk begins.
        running = true;
        totalBytes = 0;
        stopped = false;
        results.clear();
        stats.mode = 0;
        stats.kind = 0;
        stats.lastModified = 0;
        stats.size = 0;
        dirCount = 0;
        fileBytes = 0;
        running = true;
        stopped = false;
        try {
            scanFile(storageRoot);
        } finally {
            running = false;
            HandlerUtil.sendEmptyMessage(handler, 2);

            stats.mode = results.size() - dirCount;
            stats.lastModified = fileBytes;
            stats.kind = dirCount;
            stats.size = totalBytes;
            HandlerUtil.sendMessageWithObj(handler, 3, stats);
        }
    }
}
