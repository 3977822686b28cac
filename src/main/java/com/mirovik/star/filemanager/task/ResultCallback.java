/*
 * Receives the list of matches once a ResultFilter pass ends.
 */
package com.mirovik.star.filemanager.task;

import java.util.List;

public interface ResultCallback {

    public void onFilterDone(List result);
}
