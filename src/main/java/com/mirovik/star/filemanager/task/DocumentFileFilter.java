/*
 * A FileFilter that accepts every folder, plus any file whose lowercased name ends in one of the
 * listed archive, package, document, image, audio or video extensions, or is exactly .nomedia. For
 * example, "Clip.MP4" passes and "notes.md" does not.
 */
package com.mirovik.star.filemanager.task;

import java.io.File;
import java.io.FileFilter;

final class DocumentFileFilter implements FileFilter {
    final MediaScanner owner;

    DocumentFileFilter(MediaScanner scanner) {
        owner = scanner;
    }

    public final boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName().toLowerCase();
        return name.matches(("^.+\\.(kz|jar|zip|gz|bz2|tar|7z|rar|apk|"
                + "doc|docx|pdf|xls|xlsx|ppt|pptx|txt|"
                + "jpg|png|bmp|jpeg|jpe|gif|tif|tga|"
                + "imy|mp3|mid|wav|midi|wma|aac|vqf|flac|ape|ogg|m4a|awb|aiff|amr|"
                + "mp4|3gp|avi|mov|3gpp|rm|rmvb|wmv|flv|mpg|mkv|epub|mpeg)$|^\\.nomedia$"));

    }
}
