/*
 * Backs a list of named archive entries with icons, held in a Vector. Rows are inflated once and
 * reused through an ArchiveViewHolder tag. clearItems and addItemAndRefresh redraw at once, while
 * addItem lets several entries be queued before a single notifyDataSetChanged.
 */
package com.mirovik.star.filemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirovik.star.filemanager.R;

import java.util.Vector;

public final class ArchiveAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private Vector items;

    public ArchiveAdapter(Context context) {
        this.context = context;
        this.items = new Vector();
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public final void clearItems() {
        this.items.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Adds without notifying, so a redraw has to follow before the list view uses the new count.
     */
    public final void addItem(ArchiveItem item) {
        this.items.add(item);
    }

    public final void addItemAndRefresh(ArchiveItem item) {
        this.items.add(item);
        this.notifyDataSetChanged();
    }

    /**
     * Matches by name through ArchiveItem.equals, so an entry with the same name counts as
     * present.
     */
    public final boolean hasItem(ArchiveItem item) {
        return this.items.contains(item);
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {

        ArchiveViewHolder holder = null;

        if (view != null) {
            holder = (ArchiveViewHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.archiveitemlayout, null);
            holder = new ArchiveViewHolder(this);
            holder.text = (TextView) view.findViewById(R.id.archiveText);
            holder.image = (ImageView) view.findViewById(R.id.archiveImage);
            view.setTag(holder);
        }

        ArchiveItem archiveItem = (ArchiveItem) items.get(position);

        if (archiveItem != null) {
            holder.text.setText(archiveItem.getName());
            // A resource id of 0 or below leaves the image view unchanged, which on a recycled row
            // means the previous entry's image stays.
            if (archiveItem.getImageResId() > 0) {
                holder.image.setImageResource(archiveItem.getImageResId());
            }
        }

        return view;
    }

}
