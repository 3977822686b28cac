/*
 * Dialog whose back key can be taken over. Once setBackKeyListener stores a RefreshListener,
 * pressing back calls its onRefresh instead of the normal Dialog handling, and setting null
 * restores that handling.
 */
package com.mirovik.star.filemanager.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

import com.mirovik.star.filemanager.task.RefreshListener;

public final class BackAwareDialog extends Dialog {

    private RefreshListener backKeyListener;

    public BackAwareDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public final void setBackKeyListener(RefreshListener listener) {
        backKeyListener = listener;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is Android's back key code; every other key goes straight to Dialog.
        if (keyCode == 4) {
            // Returning true marks the key as consumed, so Dialog's own back handling is skipped.
            if (backKeyListener != null) {
                backKeyListener.onRefresh();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
