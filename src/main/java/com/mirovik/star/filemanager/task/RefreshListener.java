/*
 * Callback with a single onRefresh() notification.
 */
package com.mirovik.star.filemanager.task;

public interface RefreshListener {
    public void onRefresh();
}
