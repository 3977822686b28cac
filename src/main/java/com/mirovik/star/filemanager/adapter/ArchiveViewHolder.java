/*
 * Caches the text and image views of one archive row for reuse by ArchiveAdapter.getView.
 */
package com.mirovik.star.filemanager.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class ArchiveViewHolder {

    final ArchiveAdapter owner;

    ImageView image;

    TextView text;

    ArchiveViewHolder(ArchiveAdapter archiveViewAdapter) {
        this.owner = archiveViewAdapter;
    }

}
