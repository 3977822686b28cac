/*
 * Runnable that passes the path set by setPath to initDeviceId, then sends cached statistics, the
 * error log and device parameters, and starts the reporting client. Call setPath before run(), or
 * null is passed; run() does nothing without a context.
 */
package com.mirovik.star.filemanager.task;

import android.content.Context;

import com.mirovik.star.filemanager.analytics.Statistics;

public final class PathSaver implements Runnable {
    private String path;
    private Context context;

    public PathSaver(Context context) {
        this.context = context;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final void run() {
        if (context != null) {
            Statistics statics = Statistics.getInstance(context);
            statics.initDeviceId(path);
            Statistics.sendCachedData();
            statics.reportErrorLog();
            Statistics.postJson(statics.collectDeviceParams());
            OpenApiHolder.getClient(context).startReporting();
        }
    }

}
