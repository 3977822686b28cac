package com.mirovik.star.filemanager.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.task.ThumbnailLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders the category view with thumbnails,category name & photo count
 */
public final class CategoryAdapter extends BaseAdapter {

    /**
     * Holds MediaFolder entries and may be null after setItems(null), so readers check for null
     * before use. A null entry is skipped when binding and selecting.
     */
    private List items = new ArrayList();
    private ThumbnailLoader imageLoader;

    private LayoutInflater inflater;
    private boolean selectMode;

    /**
     * Constructor
     *
     * @param ctx         - Activity
     * @param imageHeight - Height of thumbnail
     */
    public CategoryAdapter(final Context ctx, final int imageHeight) {

        // Rows are inflated only through this inflater, so it must be set before the first
        // getView.
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectMode = false;

        // creates thumbnail loader
        imageLoader = new ThumbnailLoader(ctx, imageHeight);
    }

    /**
     * Removes selected state from all items
     */
    private void clearSelections() {

        // Null entries are skipped. The list is changed in place, so the caller's list passed to
        // setItems sees the cleared state.
        if (items != null) {
            for (Object o : items) {
                MediaFolder folder = (MediaFolder) o;
                if (folder != null) {
                    folder.unselect();
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Gets the category at the index
     *
     * @param index - index
     * @return MediaFolder
     */
    public final MediaFolder getCategory(final int index) {
        // Returns null only when the list is null. An index outside the list throws from List.get.
        MediaFolder mf = null;
        if (items != null) {
            mf = (MediaFolder) items.get(index);
        }

        return mf;
    }

    /**
     * Gets the items list
     *
     * @return items
     */
    public final List getItems() {
        return items;
    }

    /**
     * Removes the item
     *
     * @param folder - MediaFolder
     */
    public final void removeItem(final MediaFolder folder) {
        if (items != null) {
            // Removal uses MediaFolder equality, which is not overridden, so only the same
            // instance is removed.
            items.remove(folder);
        }
        notifyDataSetChanged();
    }

    /**
     * Sets the items
     *
     * @param items - Items list
     */
    public final void setItems(final List items) {
        // Stores the caller's list itself without notifying; call notifyDataSetChanged afterwards
        // so the count and rows match.
        this.items = items;
    }

    /**
     * Clears the items
     */
    public final void clear() {
        if (items != null) {
            // Empties the shared list in place, and does not notify.
            items.clear();
        }

        if (imageLoader != null) {
            imageLoader.clear();
        }
    }

    /**
     * Switches to selection mode
     */
    public final void startSelection() {
        clearSelections();
        selectMode = true;
        notifyDataSetChanged();
    }

    /**
     * Ends selection mode
     */
    public final void endSelection() {
        clearSelections();
        selectMode = false;
        notifyDataSetChanged();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getCount() {
        // A null list counts as empty, so the view shows no rows.
        return items != null ? items.size() : 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Object getItem(final int position) {
        return getCategory(position);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final long getItemId(final int position) {
        // Ids are positions, so an id changes when an earlier item is removed.
        return position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {

        View v = convertView;
        CategoryViewHolder categoryViewHolder;

        if (v == null) {
            // inflates view
            v = inflater.inflate(R.layout.photocategoryitemlayout, null);

            // creates view holder
            categoryViewHolder = new CategoryViewHolder(this);
            // assigning reference of the thumbnail image view from the convert view to the holder
            categoryViewHolder.icon = (ImageView) v.findViewById(R.id.photocategory_imageView);
            // assigning reference of the title text view from the convert view to the holder
            categoryViewHolder.title = (TextView) v.findViewById(R.id.photocategory_textView);

            // The holder rides on the row view so a recycled row skips the findViewById lookups.
            v.setTag(categoryViewHolder);
        } else {
            // get view holder
            categoryViewHolder = (CategoryViewHolder) v.getTag();
        }

        // gets the media folder
        MediaFolder mf = (MediaFolder) items.get(position);
        if (mf != null) {
            // The id doubles as a string key, e.g. id 42 gives "42". The folder must have a file
            // set, or getAbsolutePath fails.
            imageLoader.display(mf.getId(), "" + mf.getId(), categoryViewHolder.icon, mf.getTitle(),
                    mf.getCount(), mf.getFile().getAbsolutePath(), categoryViewHolder.title);
        }

        return v;
    }

    /**
     * Unregisters the observer, ignoring null observers
     */
    @Override
    public final void unregisterDataSetObserver(final DataSetObserver observer) {

        // The base observable throws on a null observer, so null is ignored here.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }
}
