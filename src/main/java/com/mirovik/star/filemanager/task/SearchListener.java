/*
 * Receives a search's start, each matching entry, and its end.
 */
package com.mirovik.star.filemanager.task;

import com.mirovik.star.filemanager.adapter.FileInfo;

public interface SearchListener {

    public void onSearchStart();

    public void onResult(FileInfo fileInfo);

    public void onFinish();
}
