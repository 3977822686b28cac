/*
 * Receives a compress task's progress: file starts, completion and error codes.
 */
package com.mirovik.star.filemanager.compress;

public interface CompressListener {
    void onFinished();
    void onError(int errorType);
    void onFileStart(String filename);
}
