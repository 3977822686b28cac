package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

final class SettingsChoiceListener implements DialogInterface.OnClickListener
{
  final SettingsActivity activity;

  SettingsChoiceListener(SettingsActivity paramSettingsActivity)
  {
    this.activity = paramSettingsActivity;
  }

  /**
   * The clicked index is stored in updateSetting before saveUpdateSetting runs, so it sees the
   * new choice.
   */
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
	  paramDialogInterface.dismiss();
	  activity.updateSetting = paramInt;
	  SettingsActivity.saveUpdateSetting(activity);
  }
}
