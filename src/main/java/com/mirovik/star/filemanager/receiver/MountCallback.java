package com.mirovik.star.filemanager.receiver;

/**
 * Marker type with no methods; the holder only stores an instance of it.
 */
public interface MountCallback {

}
