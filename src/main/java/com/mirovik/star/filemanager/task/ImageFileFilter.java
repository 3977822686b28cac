/*
 * Accepts files, never directories, whose lowercased name ends in a common image extension after
 * at least one character.
 */
package com.mirovik.star.filemanager.task;

import java.io.File;
import java.io.FileFilter;

public final class ImageFileFilter implements FileFilter {

    public ImageFileFilter() {
    }

    @Override
    public boolean accept(File pathname) {
        return pathname.isDirectory() ? false : pathname.getName().toLowerCase()
            .matches("^.+\\.(jpg|png|bmp|jpeg|jpe|gif|tif|tga)$");
    }

}
