/*
 * Caches the label view of the closed spinner row, kept as the row's tag.
 */
package com.mirovik.star.filemanager.adapter;

import android.widget.TextView;

final class SpinnerViewHolder {

    TextView label;
    final SpinnerAdapter adapter;

    SpinnerViewHolder(final SpinnerAdapter adapter) {
        this.adapter = adapter;
    }

}
