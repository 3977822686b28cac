/*
 * Plain holder pairing a display label with a ResolveInfo; the icon is assigned separately after
 * construction.
 */
package com.mirovik.star.filemanager.adapter;

import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

public final class AppItem {

    public String label;

    public ResolveInfo info;

    public Drawable icon;

    public AppItem(String label, ResolveInfo info) {
        this.label = label;
        this.info = info;
    }

}
