/*
 * Pairs a path with an integer size; only the size is exposed through a getter.
 */
package com.mirovik.star.filemanager.task;

public final class PathEntry {
    private String path;
    private int size;
    
    public PathEntry() {
    }
    
    public PathEntry(String path, int size) {
        this.path = path;
        this.size = size;
    }
    
    public final int getSize() {
        return size;
    }
}
