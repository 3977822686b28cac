/*
 * Holds the fixed server address that all statistics uploads are posted to.
 */
package com.mirovik.star.filemanager.analytics;

public final class Constants {
    final public static String statisticsURL = "http://stats.example/statistics/";
}
