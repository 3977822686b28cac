/*
 * Mutable holder for a file's timestamp, size, kind and mode values.
 */
package com.mirovik.star.filemanager.adapter;

public final class FileMeta {

    public long lastModified;

    public long size;

    public int kind;

    public int mode;
    
}
