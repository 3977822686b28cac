/*
 * Holds the title and thumbnail views of one category row, stored as the row's tag so a recycled
 * row skips findViewById.
 */
package com.mirovik.star.filemanager.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class CategoryViewHolder {

    TextView title;
    ImageView icon;
    final CategoryAdapter adapter;

    CategoryViewHolder(final CategoryAdapter adapter) {
        this.adapter = adapter;
    }
}
