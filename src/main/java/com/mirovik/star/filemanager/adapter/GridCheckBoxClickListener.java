/*
 * Copies a grid cell's check box state into its FileInfo when the box is clicked, so
 * PhotoGridAdapter's selection survives view recycling.
 */
package com.mirovik.star.filemanager.adapter;

import android.view.View;

final class GridCheckBoxClickListener implements View.OnClickListener {

    private final FileInfo info;
    private final GridViewHolder holder;
    final PhotoGridAdapter adapter;

    GridCheckBoxClickListener(final PhotoGridAdapter adapter, final FileInfo info, final GridViewHolder holder) {
        this.adapter = adapter;
        this.info = info;
        this.holder = holder;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(final View view) {

        // By the time onClick runs the box has already toggled, so isChecked gives the new state;
        // setHidden stores it as the flag getSelectedItems filters on.
        boolean checked = holder.checkBox.isChecked();
        info.setHidden(checked);
    }
}
