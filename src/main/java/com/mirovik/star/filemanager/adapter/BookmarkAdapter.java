/*
 * Shows a caller-supplied list of Bookmark objects, one text row each, and reuses rows through a
 * BookmarkViewHolder tag.
 */
package com.mirovik.star.filemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.reader.Bookmark;

import java.util.List;

public final class BookmarkAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List bookmarks;

    /**
     * Keeps the passed list reference rather than a copy, so later changes to that list appear
     * after notifyDataSetChanged.
     */
    public BookmarkAdapter(Context context, List bookmarks) {
        this.bookmarks = bookmarks;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {
        // A null list counts as zero rows, and getItem then returns null.
        return (this.bookmarks == null) ? 0 : this.bookmarks.size();
    }

    @Override
    public final Object getItem(int position) {
        return (this.bookmarks == null) ? null : (Bookmark) this.bookmarks.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {

        BookmarkViewHolder holder = null;

        try {
            if (view != null) {
                holder = (BookmarkViewHolder) view.getTag();
            }
            else {
                view = this.inflater.inflate(R.layout.bookmarkitemlayout, null);
                holder = new BookmarkViewHolder(this);
                holder.text = (TextView) view.findViewById(R.id.bookmarkText);
                view.setTag(holder);
            }

            // The row text comes from the bookmark's toString; any exception during binding is
            // swallowed and the view is returned as it stands.
            Bookmark bookmark = (Bookmark) this.bookmarks.get(position);
            if (bookmark != null) {
                holder.text.setText(bookmark.toString());
            }

        } catch(Exception e) {

        }

        return view;

    }

}
