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

  PickConfirmListener(PickFileManagerActivity paramPickFileManagerActivity, String paramString)
  {
    activity = paramPickFileManagerActivity;
    currentPath = paramString;
  }

  /**
   * The button index is ignored, so every button wired to this listener confirms the download.
   */
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    PickFileManagerActivity activity = this.activity;
    String path = currentPath;
    activity.confirmPick(path);
  }
}
