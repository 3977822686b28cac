package com.mirovik.star.filemanager.task;

import android.content.Context;

import com.quararex.stat.j;

public final class OpenApiHolder {

    public static j client;

    /**
     * Created, and a() called, only on first use; later contexts are ignored.
     */
    public static j getClient(Context context) {
        if (client == null) {
            client = new j(context);
            client.a();
        }
        return client;
    }

}
