/*
 * Turns the archive loader's integer message codes into changes on the browse activity, on the
 * thread that created the handler. It updates the progress text, closes progressDialog or
 * browseDialog, and either attaches the adapter or shows notFoundText. On failure codes it shows a
 * toast. Codes outside 1 to 5 are ignored.
 */
package com.mirovik.star.filemanager.gui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.mirovik.star.filemanager.R;

/**
 * Message codes are: 1 listing done, 2 status text with a String in obj, 3 listing failed, 4 and 5
 * close browseDialog, and 5 also shows a toast.
 */
final class ArchiveBrowseHandler extends Handler {
    final ArchiveBrowseActivity activity;

    ArchiveBrowseHandler(ArchiveBrowseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            // The isFinishing guard only skips the dismiss; the adapter check below still runs on
            // a finishing activity.
            if (!this.activity.isFinishing())
                activity.progressDialog.dismiss();
            // An empty adapter shows notFoundText instead of being attached to
            // listView.
            if (this.activity.adapter.getCount() == 0)
                this.activity.notFoundText.setVisibility(View.VISIBLE);
            else
                this.activity.listView.setAdapter(this.activity.adapter);
            break;

        case 2:
            // obj is cast unchecked, so a code 2 message whose obj is not a String throws
            // ClassCastException here.
            this.activity.progressText.setText((String) msg.obj);
            break;

        case 3:
            if (!this.activity.isFinishing())
                this.activity.progressDialog.dismiss();

            // The error toast is shown even when the activity is finishing and the dismiss was
            // skipped.
            Toast.makeText(this.activity.getBaseContext(), R.string.extract_error, Toast.LENGTH_SHORT).show();
            break;

        case 4:
            if (!this.activity.isFinishing())
                this.activity.browseDialog.dismiss();

            break;
        case 5:
            if (!this.activity.isFinishing())
                this.activity.browseDialog.dismiss();

            Toast.makeText(this.activity.getBaseContext(), R.string.unabletoopensoftware, Toast.LENGTH_SHORT).show();
            break;
        }
    }
}
