package com.mirovik.star.filemanager.gui;

import android.view.ContextMenu;
import android.view.View;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;

/**
 * Builds the compression-format menu. Item ids 10 to 15 identify each choice when an item is
 * selected.
 */
final class SearchContextMenuListener implements View.OnCreateContextMenuListener
{
    final SearchActivity activity;

    SearchContextMenuListener(SearchActivity paramSearchActivity)
    {
        this.activity = paramSearchActivity;
    }

    public final void onCreateContextMenu(ContextMenu paramContextMenu, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo)
    {
        paramContextMenu.setHeaderTitle(R.string.choose_the_compression_format);
        paramContextMenu.add(0, 10, 0, R.string.zip_format);
        paramContextMenu.add(0, 11, 0, R.string.jar_format);
        paramContextMenu.add(0, 12, 0, R.string.tar_format);
        // gzip and bzip are offered only when exactly one file is selected.
        if ((!activity.compressList.isEmpty()) && (activity.compressList.size() == 1))
        {
            FileInfo localFileInfo = (FileInfo)activity.compressList.get(0);
            String str1;
            if ((localFileInfo != null) && (localFileInfo.getFile() != null))
            {
                str1 = localFileInfo.getFile().getName().toLowerCase();
                // The name is lowercased first, so "A.GZ" also hides the gzip choice.
                if (!str1.endsWith(".gz"))
                	paramContextMenu.add(0, 14, 0, R.string.gzip_format);
                // All items share order 0, so they appear in add order, gzip (14) before bzip
                // (13).
                if ((!str1.endsWith(".bz")) && (!str1.endsWith(".bz2")))
                	paramContextMenu.add(0, 13, 0, R.string.bzip_format);
            }
        }
        // Cancel is always added, and always last.
        paramContextMenu.add(0, 15, 0, R.string.cancel);
    }
}
