/*
 * Caches a row's child views, looked up once when FileAdapter inflates the row and kept as the
 * row's tag, along with the adapter that made it.
 */
package com.mirovik.star.filemanager.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class ViewHolder
{

    ViewHolder(FileAdapter fileadapter)
    {
        adapter = fileadapter;
    }

    final FileAdapter adapter;
    CheckBox checkBox;
    ImageView icon;
    TextView infoText;
    TextView nameText;
    TextView separatorText;
    RelativeLayout separatorLayout;
    TextView pathText;
}
