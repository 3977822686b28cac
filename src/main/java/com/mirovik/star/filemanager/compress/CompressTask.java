/*
 * Lets one compress job run on a thread and be cancelled through onRefresh.
 */
package com.mirovik.star.filemanager.compress;

import com.mirovik.star.filemanager.task.RefreshListener;

public interface CompressTask extends RefreshListener, Runnable {
}
