package com.mirovik.star.filemanager.ui;

/**
 * Told by a TabButton when its checked state changes.
 */
public interface TabGroupRole {
    void onCheckedChanged(TabButton button, boolean checked);
}
