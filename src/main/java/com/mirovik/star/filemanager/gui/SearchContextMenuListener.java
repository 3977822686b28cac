/*
 * Builds the search screen's compression-format context menu. Zip, jar, tar and cancel items are
 * always added. Gzip and bzip items are added only when compressList holds exactly one non-null
 * file.
 */
package com.mirovik.star.filemanager.gui;

import android.view.ContextMenu;
import android.view.View;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;

final class SearchContextMenuListener implements View.OnCreateContextMenuListener
{
    final SearchActivity activity;

    SearchContextMenuListener(SearchActivity activity)
    {
        this.activity = activity;
    }

    public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        menu.setHeaderTitle(R.string.choose_the_compression_format);
        // Item ids 10 to 15 identify the choices. Bzip uses 13 and gzip 14, even though the gzip
        // item is added first.
        menu.add(0, 10, 0, R.string.zip_format);
        menu.add(0, 11, 0, R.string.jar_format);
        menu.add(0, 12, 0, R.string.tar_format);
        if ((!activity.compressList.isEmpty()) && (activity.compressList.size() == 1))
        {
            FileInfo info = (FileInfo)activity.compressList.get(0);
            String name;
            if ((info != null) && (info.getFile() != null))
            {
                name = info.getFile().getName().toLowerCase();
                // The name is lowercased first, so a single "DATA.GZ" gets no gzip item. Names
                // ending in .bz or .bz2 get no bzip item.
                if (!name.endsWith(".gz"))
                	menu.add(0, 14, 0, R.string.gzip_format);
                if ((!name.endsWith(".bz")) && (!name.endsWith(".bz2")))
                	menu.add(0, 13, 0, R.string.bzip_format);
            }
        }
        menu.add(0, 15, 0, R.string.cancel);
    }
}
