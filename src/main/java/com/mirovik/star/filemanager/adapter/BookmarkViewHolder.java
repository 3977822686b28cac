/*
 * Holds the single text view of a bookmark row for reuse by BookmarkAdapter.
 */
package com.mirovik.star.filemanager.adapter;

import android.widget.TextView;

final class BookmarkViewHolder {

    final BookmarkAdapter owner;

    TextView text;

    BookmarkViewHolder(BookmarkAdapter bookmarkViewAdapter) {
        this.owner = bookmarkViewAdapter;
    }

}
