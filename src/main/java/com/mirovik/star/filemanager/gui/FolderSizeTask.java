/*
 * Computes the total byte size of MainSearchActivity's selected item on a worker thread. It walks
 * folders depth-first and posts the running total to the activity's handler as message 6 after
 * each file is counted. cancel sets a flag that the recursion checks before each entry, so the
 * walk stops early and the last posted total stays partial.
 */
package com.mirovik.star.filemanager.gui;

import com.mirovik.star.filemanager.util.HandlerUtil;

import java.io.File;

/**
 * Task that calculates size of a folder recursively.
 */
final class FolderSizeTask implements Runnable {

    final MainSearchActivity activity;
    private boolean cancelled;
    private long totalSize;

    /**
     * Constructor.
     * 
     * @param act
     *            the MainSearchActivity instance.
     */
    public FolderSizeTask(final MainSearchActivity act) {
        this.activity = act;
        this.totalSize = 0;
    }

    /**
     * Recursively accumulates size of this folder.
     * 
     * @param file
     *            the folder to size.
     */
    private void accumulateSize(final File file) {
        if ((file == null) || (this.cancelled)) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles can return null, e.g. on an I/O error; such folders add nothing to the
            // total.
            if (files != null) {
                final int length = files.length;
                for (int i = 0; i < length; ++i) {
                    File child = files[i];
                    if (this.cancelled) {
                        return;
                    }

                    if (child.isDirectory()) {
                        accumulateSize(child);
                    } else {
                        // Example: files of 100 and 250 bytes post 100 and then 350, so the shown
                        // size grows as the walk proceeds.
                        this.totalSize += child.length();
                        HandlerUtil.sendMessageWithObj(this.activity.handler, 6, Long.valueOf(this.totalSize));
                    }
                }
            }
        } else {
            this.totalSize += file.length();
            HandlerUtil.sendMessageWithObj(this.activity.handler, 6, Long.valueOf(this.totalSize));
        }
    }

    /**
     * Cancels the task.
     */
    public final void cancel() {
         this.cancelled = true;
    }

    @Override
    public final void run() {
        if ((this.activity.selectedItem != null)
                && (this.activity.selectedItem.getFile() != null)) {
            accumulateSize(this.activity.selectedItem.getFile());
        }
    }
}
