/*
 * Handles a choice in a filter dialog: closes the dialog, stores the chosen item's position as the
 * activity's filter type and reapplies the filter.
 */
package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

final class AppChoiceClickListener implements DialogInterface.OnClickListener {
    
    final ApplicationActivity activity;

    AppChoiceClickListener(ApplicationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.filterType = which;
        ApplicationActivity.applyFilter(activity);
    }

}
