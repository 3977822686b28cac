/*
 * Builds a photo's context menu: a header title and six items in group 0, all with order 0 so they
 * appear as added; each item's id is the number that a menu selection reports back.
 */
package com.mirovik.star.filemanager.gui;

import android.view.ContextMenu;
import android.view.View;

import com.mirovik.star.filemanager.R;

final class ImagesContextMenuListener implements View.OnCreateContextMenuListener {

    final ImagesViewerActivity activity;

    ImagesContextMenuListener(ImagesViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(R.string.photo);
        menu.add(0, 26, 0, R.string.set_as_wallpaper);
        menu.add(0, 37, 0, R.string.crop);
        menu.add(0, 38, 0, R.string.rotate_left);
        menu.add(0, 39, 0, R.string.rotate_right);
        menu.add(0, 3, 0, R.string.property);
        menu.add(0, 2, 0, R.string.cancel);
    }

}
