package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

/**
 * Dialog click handler that confirms the offered update's download from its address.
 */
final class PickConfirmListener
  implements DialogInterface.OnClickListener
{
  final PickFileManagerActivity activity;
  private final String currentPath;

  PickConfirmListener(PickFileManagerActivity activity, String currentPath)
  {
    this.activity = activity;
    this.currentPath = currentPath;
  }

  /**
   * The button index is ignored, so every button wired to this listener confirms the download.
   */
  public final void onClick(DialogInterface dialog, int which)
  {
    activity.confirmPick(currentPath);
  }
}
