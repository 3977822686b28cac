/*
 * Receives the collected matches when a FileSearchTask finishes.
 */
package com.mirovik.star.filemanager.task;

import java.util.List;

public interface ResultListener {

    public void onResult(List results);

}
