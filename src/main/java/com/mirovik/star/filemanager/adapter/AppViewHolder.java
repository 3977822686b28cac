/*
 * Caches one app row's separator header, icon, label and info views, so getView can reuse an
 * inflated row through its tag.
 */
package com.mirovik.star.filemanager.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class AppViewHolder {

    final AppListAdapter owner;

    RelativeLayout separatorLayout;

    ImageView icon;

    TextView text;

    TextView info;

    TextView separator;

    AppViewHolder(AppListAdapter listViewAdapter) {
        this.owner = listViewAdapter;
    }

}
