/*
 * Feeds a spinner from a list of SpinnerItem objects, drawing the closed selection with one layout
 * and each drop-down row with another. Both view methods reuse a recycled row when one is passed
 * in, reading its cached holder from the tag; otherwise they inflate a new row and store a fresh
 * holder on it. The list is replaced wholesale by setItems, which triggers no redraw by itself, so
 * a spinner already on screen only shows new items after notifyDataSetChanged.
 */
package com.mirovik.star.filemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.mirovik.star.filemanager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides adapter for spinner
 */
public final class SpinnerAdapter extends BaseAdapter {

    private Context context;
    private List items;
    private LayoutInflater inflater;

    /**
     * Constructor
     *
     * @param context - Calling context
     */
    public SpinnerAdapter(final Context context) {
        this.context = context;
        // Starts with an empty list so getCount returns 0 before setItems is called.
        items = new ArrayList();

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps the passed list reference rather than copying it; passing null makes getCount and
     * getItem throw NullPointerException.
     */
    public final void setItems(final List items) {
        this.items = items;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getCount() {
        return this.items.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final View getDropDownView(final int position, final View convertView, final ViewGroup parent) {

        View v = convertView;
        DropDownViewHolder dropDownViewHolder;

        if (v == null) {
            // Passing the parent with attachToRoot false applies its layout params without adding
            // the row; the spinner adds it.
            v = inflater.inflate(R.layout.spinnerdropdownitemlayout, parent, false);

            dropDownViewHolder = new DropDownViewHolder(this);
            dropDownViewHolder.label = (CheckedTextView) v.findViewById(R.id.spinnerText);
            v.setTag(dropDownViewHolder);
        } else {
            dropDownViewHolder = (DropDownViewHolder) v.getTag();
        }

        // A null entry leaves a recycled row showing its previous text.
        SpinnerItem si = (SpinnerItem) items.get(position);
        if (si != null) {
            dropDownViewHolder.label.setText(si.getText());
        }

        return v;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Object getItem(final int position) {
        return this.items.get(position);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final long getItemId(final int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {

        View v = convertView;
        SpinnerViewHolder spinnerViewHolder;

        if (v == null) {
            // Uses the closed-spinner layout; its label shares the spinnerText id with the
            // drop-down layout but is read as a plain TextView.
            v = inflater.inflate(R.layout.spinneritemlayout, parent, false);

            spinnerViewHolder = new SpinnerViewHolder(this);
            spinnerViewHolder.label = (TextView) v.findViewById(R.id.spinnerText);
            v.setTag(spinnerViewHolder);
        } else {
            spinnerViewHolder = (SpinnerViewHolder) v.getTag();
        }

        SpinnerItem si = (SpinnerItem) items.get(position);
        if (si != null) {
            spinnerViewHolder.label.setText(si.getText());
        }

        return v;
    }
}
