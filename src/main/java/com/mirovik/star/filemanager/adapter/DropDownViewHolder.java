/*
 * Caches the checked label view of one spinner drop-down row, kept as the row's tag for reuse.
 */
package com.mirovik.star.filemanager.adapter;

import android.widget.CheckedTextView;

final class DropDownViewHolder {

    CheckedTextView label;
    final SpinnerAdapter adapter;

    DropDownViewHolder(final SpinnerAdapter adapter) {
        this.adapter = adapter;
    }

}
