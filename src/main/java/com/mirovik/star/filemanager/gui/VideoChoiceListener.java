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
   * The clicked index becomes checkedCount before applyFilter runs, so the new filter is
   * already in place.
   */
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    activity.checkedCount = which;
    VideoActivity.applyFilter(activity);
  }
}
