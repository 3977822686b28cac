/*
 * Dialog click listener bound to the category browser activity; its click callback ignores both
 * the dialog and the chosen button index.
 */
package com.mirovik.star.filemanager.gui;

import android.content.DialogInterface;

final class CategoriesDialogListener implements
        android.content.DialogInterface.OnClickListener {

    CategoriesDialogListener(CategoriesBrowserActivity categoriesbrowseractivity) {
        super();
        activity = categoriesbrowseractivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
    }

    final CategoriesBrowserActivity activity;
}
