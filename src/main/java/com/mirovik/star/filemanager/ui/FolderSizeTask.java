/*
 * Runnable that walks the activity's selectedFile and adds up the length of every file beneath it.
 * After each file it posts message 6 with the running total to activity.messageHandler, so the
 * shown size grows during the walk. cancel sets a flag that the walk checks before each entry,
 * which stops it part way.
 */
package com.mirovik.star.filemanager.ui;

import com.mirovik.star.filemanager.util.HandlerUtil;

import java.io.File;

final class FolderSizeTask implements Runnable {

  final BaseActivity activity;

  /**
   * Set by cancel; read on entry to calculateSize and before each directory entry.
   */
  private boolean cancelled;

  private long totalSize;

  public FolderSizeTask(BaseActivity baseActivity) {
    activity = baseActivity;
    totalSize = 0;
  }

  private void calculateSize(File file) {
      if (file != null && !cancelled) {
          if (file.isDirectory()) {
              File[] fileArrays = file.listFiles();
              // listFiles gives null for a directory it cannot read, so that directory adds
              // nothing.
              if (fileArrays != null) {
                  for (File foldFile : fileArrays) {
                      if (cancelled) {
                          break;
                      }
                      if (foldFile.isDirectory()) {
                          calculateSize(foldFile);
                      } else {
                          // Each file's size is added and the new total is sent; files of 100 and
                          // 250 bytes send 100, then 350.
                          totalSize += foldFile.length();
                          HandlerUtil.sendMessageWithObj(activity.messageHandler, 6, Long.valueOf(totalSize));
                          try {
                              // A 5 ms pause after each file spaces out the messages to the
                              // handler.
                              Thread.sleep(5);
                          } catch (InterruptedException e) {
                              e.printStackTrace();
                          }
                      }
                  }
              }
          } else {
              // A selected plain file is counted once and reported in a single message.
              this.totalSize += file.length();
              HandlerUtil.sendMessageWithObj(activity.messageHandler, 6, Long.valueOf(totalSize));
          }
      }
  }

  public final void cancel() {
      cancelled = true;
  }

  @Override
  public final void run() {
    if (activity.selectedFile != null && activity.selectedFile.getFile() != null) {
      File file = activity.selectedFile.getFile();
      calculateSize(file);
    }
  }
}
