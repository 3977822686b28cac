/*
 * Feeds a ListView with AppItem rows, reusing each inflated row through an AppViewHolder stored as
 * its tag. Callers change the backing list by adding, inserting, replacing, removing or swapping
 * it; most of these calls then run notifyDataSetChanged. Sort options are only stored and read
 * back in getView. There, when grouping is on and sortField is 0, a row shows a letter header
 * whenever its label's first-character key differs from the previous row's.
 */
package com.mirovik.star.filemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.util.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class AppListAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    /**
     * Raw List of AppItem; getItem and getView cast elements back to AppItem.
     */
    private List items;

    private PinyinHelper pinyin;

    private int sortField = 0;

    private int sortOrder = 0;

    private boolean grouped;

    public AppListAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList();
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.pinyin = new PinyinHelper();
    }

    /**
     * Returns the adapter's own list, so edits made through it reach the rows without a redraw
     * until notifyDataSetChanged runs.
     */
    public final List getItems() {
        return this.items;
    }

    /**
     * Only stores the options; nothing redraws until the next getView pass.
     */
    public final void setSortOptions(int field, int order, boolean grouped) {
        this.sortOrder = order;
        this.sortField = field;
        this.grouped = grouped;
    }

    public final void replaceItem(int position, AppItem item) {
        items.set(position, item);
        this.notifyDataSetChanged();
    }

    public final void addItem(AppItem item) {
        synchronized (this) {
            // Skips the add when setItems has stored null.
            if (items != null) {
                items.add(item);
                this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Swaps the list without notifying, unlike updateItems, so the caller has to trigger the
     * redraw.
     */
    public final void setItems(List items) {
        synchronized (this) {
            this.items = items;
        }
    }

    /**
     * Requires items to be sorted already by the same comparator, or the insertion point is
     * meaningless; always reports true.
     */
    public final boolean insertSorted(AppItem w, Comparator comparator) {
        int index = Collections.binarySearch(items, w, comparator);

        if (index < 0) {
            // On a miss binarySearch returns -(insertionPoint) - 1, so -3 becomes 2; on a hit the
            // item goes in at the found index, next to its equal.
            index = index * -1 - 1;
        }

        synchronized (this) {
            this.items.add(index, w);
            this.notifyDataSetChanged();
        }

        return true;
    }

    public final void removeItem(AppItem w) {
        this.items.remove(w);
        this.notifyDataSetChanged();
    }

    public final void updateItems(List items) {
        synchronized (this) {
            this.items = items;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {

        AppViewHolder holder = null;

        // Any exception while binding is caught, and the view is returned with whatever had been
        // set before it.
        try {

            if (view != null) {
                holder = (AppViewHolder) view.getTag();
            } else {
                view = this.inflater.inflate(R.layout.applicationitemlayout, null);
                holder = new AppViewHolder(this);
                holder.separatorLayout = (RelativeLayout) view.findViewById(R.id.separatorRelativeLayout);
                holder.icon = (ImageView) view.findViewById(R.id.appIcon);
                holder.text = (TextView) view.findViewById(R.id.appText);
                holder.info = (TextView) view.findViewById(R.id.appInfo);
                holder.separator = (TextView) view.findViewById(R.id.separatorTextView);
                view.setTag(holder);
            }

            // The first row is compared with itself, since pre is clamped to 0.
            int pre = position - 1;
            if (pre < 0) {
                pre = 0;
            }

            AppItem preAppItem = (AppItem) this.items.get(pre);
            AppItem appItem = (AppItem) this.items.get(position);

            if (appItem != null) {

                // Separator visibility changes only inside this branch, that is, only while
                // grouping is on with sortField 0.
                if (this.grouped && sortField == 0) {

                    // Non-breaking spaces are stripped first, so a label that starts with one
                    // groups by its first visible character; an empty label falls back to a space.
                    String g1 = preAppItem.label.replaceAll("\u00A0", "");
                    char c1 = ' ';
                    if (g1.length() != 0) {
                        c1 = g1.toLowerCase().trim().charAt(0);
                    }

                    String g2 = appItem.label.replaceAll("\u00A0", "");
                    char c2 = ' ';
                    if (g2.length() != 0) {
                        c2 = g2.toLowerCase().trim().charAt(0);
                    }

                    String sg2 = Character.toString(c2).toLowerCase();
                    String sg1 = Character.toString(c1).toLowerCase();

                    if (sg1 != null) {
                        // A CJK ideograph key becomes the lower-cased char from
                        // PinyinHelper.getInitial, and a digit key becomes the R.string.digit
                        // text, so all digits share one header.
                        if (sg1.matches("[\\u4e00-\\u9fbf]+"))
                            sg1 = Character.toString(PinyinHelper.getInitial(c1)).toLowerCase();
                        else if (sg1.matches("[0-9]*"))
                            sg1 = this.context.getString(R.string.digit);
                    }

                    if (sg2 != null) {
                        if (sg2.matches("[\\u4e00-\\u9fbf]+"))
                            sg2 = Character.toString(PinyinHelper.getInitial(c2)).toLowerCase();
                        else if (sg2.matches("[0-9]*"))
                            sg2 = this.context.getString(R.string.digit);
                    }

                    String currText = sg2.toLowerCase();

                    // The header is hidden when the key matches the previous row's; the first row
                    // always shows one because its previous item is itself. Example: "Alarm" after
                    // "apple" hides it, and "Bank" after "Alarm" shows "B".
                    if ((currText.equals(sg1.toLowerCase())) && !(appItem == preAppItem)) {
                        holder.separatorLayout.setVisibility(View.GONE);
                    } else {
                        holder.separatorLayout.setVisibility(View.VISIBLE);
                        holder.separator.setText(currText.toUpperCase());
                    }

                }

                holder.info.setVisibility(View.GONE);
                holder.text.setText(appItem.label);

                // Rows whose icon has not been set show the generic apk drawable.
                if (appItem.icon != null) {
                    holder.icon.setImageDrawable(appItem.icon);
                } else {
                    holder.icon.setImageResource(R.drawable.icon_apk);
                }

            }

        } catch (Exception e) {
            // ignore
        }

        return view;
    }

}
