package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

final class SettingsChoiceListener implements DialogInterface.OnClickListener
{
  final SettingsActivity activity;

  SettingsChoiceListener(SettingsActivity activity)
  {
    this.activity = activity;
  }

  /**
   * The clicked index is stored in updateSetting before saveUpdateSetting runs, so it sees the
   * new choice.
   */
  public final void onClick(DialogInterface dialog, int which)
  {
	  dialog.dismiss();
	  activity.updateSetting = which;
	  SettingsActivity.saveUpdateSetting(activity);
  }
}
