/*
 * Fills the context menu that offers compression formats for the files in the activity's
 * compressList. Zip, jar and tar are added first and cancel last. Item ids 10 to 15 identify the
 * choices for whatever handles the selection.
 */
package com.mirovik.star.filemanager.ui;

import android.view.ContextMenu;
import android.view.View;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;

final class ContextMenuBuilder implements View.OnCreateContextMenuListener {

  final BaseActivity activity;

  ContextMenuBuilder(BaseActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    menu.setHeaderTitle(R.string.choose_the_compression_format);
    menu.add(0, 10, 0, R.string.zip_format);
    menu.add(0, 11, 0, R.string.jar_format);
    menu.add(0, 12, 0, R.string.tar_format);
    // The format changes apply only when exactly one file is queued; for several files the menu
    // stays zip, jar, tar, cancel.
    if (!activity.compressList.isEmpty()) {
      if (activity.compressList.size() == 1) {
        FileInfo fileInfo = (FileInfo) activity.compressList.get(0);
        if (!(fileInfo == null || fileInfo.getFile() == null)) {
          String name = fileInfo.getFile().getName().toLowerCase();
          // gzip and bzip2 are offered only for a plain file that does not already end in that
          // extension.
          if (!fileInfo.getFile().isDirectory()) {
            if (!name.endsWith(".gz")) {
              menu.add(0, 14, 0, R.string.gzip_format);
            }
            if (!name.endsWith(".bz2")) {
              menu.add(0, 13, 0, R.string.bzip_format);
            }
          }
          // The format a single file already has is dropped. For example, report.tar (not a
          // directory) ends as zip, jar, gzip, bzip2, cancel: 14 and 13 are added, then 12 is
          // removed.
          if (name.endsWith(".zip")) {
            menu.removeItem(10);
          } else if (name.endsWith(".jar")) {
            menu.removeItem(11);
          } else if (name.endsWith(".tar")) {
            menu.removeItem(12);
          }
        }
      }
    }
    menu.add(0, 15, 0, R.string.cancel);
  }
}
