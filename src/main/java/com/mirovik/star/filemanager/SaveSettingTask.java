/*
 * Runnable that reports one key and value pair as an event through the Statistics instance for the
 * activity's base context; the pair is captured at construction and sent only when run is called.
 */
package com.mirovik.star.filemanager;

import com.mirovik.star.filemanager.analytics.Statistics;

final class SaveSettingTask implements Runnable {

    /**
     * These empty-string defaults are always replaced by the constructor's arguments.
     */
    private String key = "";

    private String value = "";
    final FileManagerActivity activity;

    public SaveSettingTask(FileManagerActivity fma, String key, String value) {
        this.activity = fma;
        this.key = key;
        this.value = value;
    }

    @Override
    public final void run() {
        Statistics.getInstance(this.activity.getBaseContext()).reportEvent(this.key, this.value);
    }
}
