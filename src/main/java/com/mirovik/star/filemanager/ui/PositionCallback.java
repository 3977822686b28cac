/*
 * Callback with one method, given the int index that was selected.
 */
package com.mirovik.star.filemanager.ui;

public interface PositionCallback {

	void onIndexSelected(int index);
}
