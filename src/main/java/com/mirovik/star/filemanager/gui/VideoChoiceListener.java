package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

final class VideoChoiceListener implements DialogInterface.OnClickListener
{
  final VideoActivity activity;

  VideoChoiceListener(VideoActivity videoActivity)
  {
    this.activity = videoActivity;
  }

  /**
   * The clicked index becomes filterType before applyVideoChoice() runs, so the new filter is
   * already in place.
   */
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
    activity.filterType = paramInt;
    activity.applyVideoChoice();
  }
}
