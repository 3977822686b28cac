/*
 * Builds the compression-format context menu for MainSearchActivity. The zip, jar and tar entries
 * and a closing cancel entry are added every time. The gzip and bzip entries appear only when
 * exactly one file is selected and its name does not already end in that format's extension. Each
 * entry carries a fixed item id from 10 to 15.
 */
package com.mirovik.star.filemanager.gui;

import android.view.ContextMenu;
import android.view.View;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;

/**
 * Called when creating context menu for selected files.
 */
final class ContextMenuCreator implements View.OnCreateContextMenuListener {

    final MainSearchActivity activity;

    ContextMenuCreator(final MainSearchActivity act) {
        this.activity = act;
    }

    @Override
    public final void onCreateContextMenu(final ContextMenu menu,
            final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(R.string.choose_the_compression_format);

        menu.add(0, 10, 0,
                R.string.zip_format);
        menu.add(0, 11, 0,
                R.string.jar_format);
        menu.add(0, 12, 0,
                R.string.tar_format);

        // A size of 1 already implies a non-empty list, so any selection of zero or several files
        // gets no single-file formats.
        if ((!this.activity.compressList.isEmpty())
                && (this.activity.compressList.size() == 1)) {
            final FileInfo selectedFileInfo = (FileInfo) this.activity.compressList
                    .get(0);

            if (selectedFileInfo != null
                    && selectedFileInfo.getFile() != null) {

                // Lowercased so the extension checks ignore case, e.g. DATA.GZ counts as .gz and
                // skips the gzip entry.
                String fileName = selectedFileInfo.getFile().getName()
                        .toLowerCase();
                if (!fileName.endsWith(".gz")) {
                    menu.add(0, 14, 0,
                            R.string.gzip_format);                    
                }

                if (!fileName.endsWith(".bz") && !fileName.endsWith(".bz2")) {
                    menu.add(0, 13, 0,
                            R.string.bzip_format);                    
                }
            }
        }

        menu.add(0, 15, 0,
                R.string.cancel);
    }
}
