/*
 * Runnable that reports one source/destination pair, first to the Statistics instance and then to
 * the OpenApiHolder client, both fetched from the stored context each time it runs.
 */
package com.mirovik.star.filemanager.task;

import android.content.Context;

import com.mirovik.star.filemanager.analytics.Statistics;

public final class FileActionTask implements Runnable {

    private Context  context;

    private String       source      = "";
    private String       destination = "";

    public FileActionTask(Context context, String source, String destination) {
        this.context = context;
        this.source = source;
        this.destination = destination;
    }

    @Override
    public final void run() {
        Statistics.getInstance(context).reportEvent(source, destination);
        OpenApiHolder.getClient(context).reportCustomEvent(source, destination);
    }

}
