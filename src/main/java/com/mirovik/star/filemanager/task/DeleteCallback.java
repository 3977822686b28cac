/*
 * Deletion callbacks: each removed top-level item, each removed nested path, and the final failure
 * count.
 */
package com.mirovik.star.filemanager.task;

import com.mirovik.star.filemanager.adapter.FileInfo;

public interface DeleteCallback {

    public void onItemDeleted(FileInfo fileInfo);

    public void onFileDeleted(String path);

    public void onProgress(int deleteCount);

}
