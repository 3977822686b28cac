package com.mirovik.star.filemanager.ui;

/**
 * Told by a TabButtonGroup which child id is checked now (-1 for none).
 */
public interface TabHostMarker {
    void onCheckedChanged(TabButtonGroup group, int checkedId);
}
