package com.mirovik.star.filemanager.ui;

/**
 * Marker interface that declares no methods.
 */
public interface TabHostMarker {
}
