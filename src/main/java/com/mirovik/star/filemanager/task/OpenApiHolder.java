package com.mirovik.star.filemanager.task;

import android.content.Context;

import com.quararex.stat.StatManager;

public final class OpenApiHolder {

    public static StatManager client;

    /**
     * Created, and disableErrorReport() called, only on first use; later contexts are ignored.
     */
    public static StatManager getClient(Context context) {
        if (client == null) {
            client = new StatManager(context);
            client.disableErrorReport();
        }
        return client;
    }

}
