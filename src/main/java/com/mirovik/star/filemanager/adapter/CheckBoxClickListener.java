/*
 * Handles taps on a file row's checkbox. It first calls the listener's onReset, then keeps the
 * adapter's shared checkedCount in step with the box and copies the state into the row's FileInfo.
 * Finally it tells the listener whether any row is still checked.
 */
package com.mirovik.star.filemanager.adapter;

import android.view.View;

import com.mirovik.star.filemanager.R;

final class CheckBoxClickListener implements android.view.View.OnClickListener
{

    CheckBoxClickListener(FileAdapter fileadapter, ViewHolder viewholder, FileInfo fileinfo)
    {
        adapter = fileadapter;
        holder = viewholder;
        info = fileinfo;
    }

    final FileAdapter adapter;
    private final ViewHolder holder;
    private final FileInfo info;

    public final void onClick(View view)
    {
        if (adapter.listener != null)
        {
            adapter.listener.onReset();
        }
        // An Android CheckBox has already flipped its state when onClick runs, so a box that is
        // now checked adds one and an unchecked box subtracts one.
        if (holder.checkBox.isChecked())
        {
            adapter.checkedCount = adapter.checkedCount + 1;
        } else
        {
            adapter.checkedCount = adapter.checkedCount - 1;
        }
        info.setChecked(holder.checkBox.isChecked());
        holder.checkBox.setButtonDrawable(R.drawable.checkboxselector);
        if (adapter.listener != null)
        {
            if (adapter.checkedCount == 0)
            {
                adapter.listener.onToggle(false);
            } else
            {
                adapter.listener.onToggle(true);
            }
        }
    }
}
