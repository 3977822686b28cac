/*
 * Holds a grid cell's thumbnail image and check box, cached as the cell's tag so PhotoGridAdapter
 * reuses them.
 */
package com.mirovik.star.filemanager.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;

final class GridViewHolder {

    ImageView thumbnail;

    CheckBox checkBox;

    final PhotoGridAdapter adapter;

    GridViewHolder(PhotoGridAdapter adapter) {
        this.adapter = adapter;
    }
}
