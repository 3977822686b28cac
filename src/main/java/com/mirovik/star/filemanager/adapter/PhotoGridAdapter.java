package com.mirovik.star.filemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.task.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Responsible for rendering grid view items
 */
public final class PhotoGridAdapter extends BaseAdapter {

    /**
     * Holds FileInfo entries. Throughout this adapter the item's hidden flag carries the selection
     * state. The list becomes null after release, and then only getCount, getItem and getFileInfo
     * still cope with it.
     */
    private List items = new ArrayList();
    private ImageLoader imageLoader;

    private LayoutInflater inflater;
    private boolean selectMode;

    /**
     * Constructor
     *
     * @param ctx             - Activity
     * @param thumbNailHeight - Height of thumbnail
     * @param maxImageLevel   - Maximum levels of image
     */
    public PhotoGridAdapter(final Context ctx, final int thumbNailHeight, final int maxImageLevel) {

        this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(ctx, thumbNailHeight, maxImageLevel);
    }

    /**
     * Gets the FileInfo object which specified position
     *
     * @param position - Position
     * @return FileInfo - File information Object
     */
    public final FileInfo getFileInfo(final int position) {
        FileInfo si = null;
        // Guards only the upper bound; a negative position still throws from List.get.
        if (items != null && position < items.size()) {
            si = (FileInfo) items.get(position);
        }
        return si;
    }

    /**
     * Selects all items
     */
    public final void selectAll() {
        for (Object o : items) {
            FileInfo si = (FileInfo) o;
            // Entries without a file are never selected, and getSelectedItems ignores them the
            // same way.
            if (si != null && si.getFile() != null) {
                si.setHidden(true);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Removes the item
     *
     * @param si - FileInfo
     */
    public final void removeItem(final FileInfo si) {
        items.remove(si);
        notifyDataSetChanged();
    }

    /**
     * Sets the items
     *
     * @param items - Item list
     */
    public final void setItems(final List items) {
        this.items = items;
        // Unlike replaceItems, this refreshes the grid immediately.
        notifyDataSetChanged();
    }

    /**
     * Removes selection from all items
     */
    public final void deselectAll() {
        for (Object o : items) {
            FileInfo si = (FileInfo) o;
            if (si != null && si.getFile() != null) {
                si.setHidden(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Toggle selection of FileInfo at specified position
     */
    public final void toggleSelection(final int position) {
        int i = 0;
        for (final int size = items.size(); i < size; ) {
            final FileInfo si = (FileInfo) items.get(i);
            // A position outside the list changes nothing but still refreshes the grid.
            if (si != null && i == position) {
                si.setHidden(!si.isHidden());
            }
            i++;
        }

        notifyDataSetChanged();
    }

    /**
     * Sets the items without notifying the data set
     *
     * @param items FileInfo object list
     */
    public final void replaceItems(final List items) {
        // No refresh happens; the caller must notify before the grid reads the new count, or the
        // rows and count disagree.
        this.items = items;
    }

    /**
     * Returns selected items
     */
    public final ArrayList getSelectedItems() {

        // Always a new list, empty when nothing is selected, so changing it leaves the adapter
        // untouched.
        ArrayList filteredItems = new ArrayList();

        for (Object o : items) {
            FileInfo si = (FileInfo) o;
            if (si != null && si.getFile() != null && si.isHidden()) {
                filteredItems.add(si);
            }
        }

        return filteredItems;
    }

    /**
     * Switches to selection mode
     */
    public final void startSelection() {
        deselectAll();
        selectMode = true;
        notifyDataSetChanged();
    }

    /**
     * Ends selection mode
     */
    public final void endSelection() {
        deselectAll();
        selectMode = false;
        notifyDataSetChanged();
    }

    /**
     * Gets the items
     *
     * @return List items
     */
    public final List getItems() {
        return items;
    }

    /**
     * Clears the items and the image loader
     */
    public final void release() {

        if (items != null) {
            items.clear();
            // Dropping the list makes getCount report zero rows even if the grid redraws later.
            items = null;
        }

        if (imageLoader != null) {
            imageLoader.clear();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Object getItem(final int position) {
        return getFileInfo(position);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final long getItemId(final int index) {
        return index;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {

        View v = convertView;
        GridViewHolder gridViewHolder;

        if (v == null) {
            // inflate view
            v = inflater.inflate(R.layout.photogridshowitemlayout, null);
            // create view holder
            gridViewHolder = new GridViewHolder(this);
            gridViewHolder.thumbnail = (ImageView) v.findViewById(R.id.thumbImage);
            gridViewHolder.checkBox = (CheckBox) v.findViewById(R.id.thumbCheckBox);
            v.setTag(gridViewHolder);
        } else {
            // set view holder
            gridViewHolder = (GridViewHolder) v.getTag();
        }

        // gets the file info
        FileInfo fi = getFileInfo(position);
        if (fi != null) {
            // Needs a non-null file on every shown item.
            imageLoader.loadThumbnail(fi, fi.getModified(), fi.getFile().getAbsolutePath(),
                    gridViewHolder.thumbnail, fi.getLevel());

            // The recycled row keeps the previous item's visibility and checked state, so both are
            // set on every bind.
            if (selectMode) {
                gridViewHolder.checkBox.setVisibility(View.VISIBLE);
            } else {
                gridViewHolder.checkBox.setVisibility(View.GONE);
            }

            if (fi.isHidden()) {
                gridViewHolder.checkBox.setChecked(true);
            } else {
                gridViewHolder.checkBox.setChecked(false);
            }

            // A new listener on each bind ties the recycled checkbox to the item now shown, not
            // the one it showed before.
            gridViewHolder.checkBox.setOnClickListener(new
                    GridCheckBoxClickListener(this, fi, gridViewHolder));
        }

        return v;
    }
}
