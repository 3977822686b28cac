/*
 * Holds process-wide mutable settings and state as public static fields: thumbnail size, feature
 * flags, channel and player keys, one shared lock, and the last update values, so any class can
 * read or change them.
 */
package com.mirovik.star.filemanager;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class AppConstants {
    public static int thumbWidth = 96;
    public static int thumbHeight = 96;
    public static boolean hasPending = false;
    public static boolean showThumbnails = true;
    public static boolean isDebug = false;
    public static boolean autoScan = true;
    public static String channelId = "800000999";
    public static String cyclePlayerKey = "isCyclePlayer";
    /**
     * One ReentrantLock shared by every user of this class; a thread that locks it must also be
     * the one that unlocks it.
     */
    public static Lock lock = new ReentrantLock();
    public static long lastUpdateTime = -1;
    public static String lastVersion = "";
    public static String lastUrl = "";
    public static String marketUrl = "http://m.sc.hiapk.com/himarket?srcCode=80044&clientType=81002";
}
