/*
 * Turns worker messages into UI changes on MainSearchActivity, dispatching on msg.what. It runs on
 * the thread whose Looper it was created on. Workers post results and progress as codes. For
 * example, FolderSizeTask posts 6 with the running byte total, and SearchCompletionTask posts 15,
 * then 14, then 13. Each case reads its payload from obj, arg1 or arg2 and updates the activity's
 * adapter, views or dialogs. Unknown codes are ignored.
 */
package com.mirovik.star.filemanager.gui;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.mirovik.star.filemanager.FileManagerActivity;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.util.MimeTypeMap;
import com.mirovik.star.filemanager.util.StorageUtils;
import com.mirovik.star.filemanager.util.Strings;

import java.io.File;

/**
 * Handles results of search and requests for user actions.
 */
final class MainSearchHandler extends Handler {

    final MainSearchActivity activity;

    MainSearchHandler(final MainSearchActivity act) {
        this.activity = act;
    }

    @Override
    public final void handleMessage(final Message msg) {

        // Message codes: 1/9 add or remove a result, 2 search finished, 3 open a file, 4/5 act on
        // a list position, 6/7 size and delete text, 8 delete result, 10/11 bottom bar, 13 end of multi-select, 14-16
        // favorites and progress.
        switch (msg.what) {
        case 1: {
            // A null obj is skipped rather than added.
            final FileInfo bean = (FileInfo) msg.obj;
            if (bean != null) {
                this.activity.adapter.addItem(bean);
            }
            break;
        }
        case 2:
            Toast.makeText(this.activity.getBaseContext(),
                    R.string.the_search_is_complete,
                    Toast.LENGTH_SHORT).show();
            break;
        case 3: {
            File file = (File) msg.obj;
            final Intent openIntent = new Intent("android.intent.action.VIEW");
            try {
                if (!StorageUtils.isSdcardAvailable()) {
                    this.activity.showSdcardWarning();
                } else {
                    // The path is lowercased first, so an upper-case extension looks up the same
                    // MIME type as a lower-case one.
                    final String ext = MimeTypeMap.getExtension(file
                            .getAbsolutePath().toLowerCase());
                    String mt = MimeTypeMap.getInstance().getMimeType(ext);
                    openIntent.addCategory("android.intent.category.DEFAULT");

                    if (!Strings.isEmpty(mt)) {
                        openIntent.setDataAndType(Uri.fromFile(file), mt);
                        this.activity.startActivity(openIntent);
                    } else {

                        String fileName = file.getAbsolutePath();
                        if (fileName
                                .matches("^.+\\.(mp4|3gp|avi|mov|rm|rmvb|wmv|flv|mpg|mkv|mpeg)$")) {
                            openIntent.setDataAndType(Uri.fromFile(file),
                                    "video/*");
                            this.activity.startActivity(openIntent);
                        } else if (fileName
                                .matches("^.+\\.(imy|mp3|3gpp|mid|wav|midi|wma|aac|vqf|flac|ape|ogg|m4a|aiff|amr|awb)$")) {
                            openIntent.setDataAndType(Uri.fromFile(file),
                                    "audio/*");
                            this.activity.startActivity(openIntent);
                        } else {
                            // With no type at all, the intent carries only the file URI and the
                            // system chooses a handler from the data alone.
                            openIntent.setData(Uri.fromFile(file));
                            this.activity.startActivity(openIntent);
                        }
                    }
                }
            } catch (Exception e) {
                Toast.makeText(this.activity.getBaseContext(),
                        R.string.unabletoopensoftware,
                        Toast.LENGTH_SHORT).show();
            } 
            break;
        }
        case 4: {

            // arg1 is a list position; the bound check drops positions no longer in the adapter,
            // e.g. after items were removed.
            if (msg.arg1 < this.activity.adapter.getCount()) {
                final FileInfo bean = (FileInfo) this.activity.adapter
                        .getItem(msg.arg1);

                MainSearchActivity.loadImageThumbnail(this.activity, msg.arg1, bean);
            }
            break;
        }
        case 5: {
            // Same bound check as code 4; the item at that position gets its app info loaded.
            if (msg.arg1 < this.activity.adapter.getCount()) {
                FileInfo bean = (FileInfo) this.activity.adapter
                        .getItem(msg.arg1);
                this.activity.loadAppInfo(msg.arg1, bean);
            }
            break;
        }
        case 6: {

            // obj must be a Long byte count, such as FolderSizeTask's running total, and is
            // formatted for display.
            long length = ((Long) msg.obj).longValue();

            this.activity.sizeText.setText(MainSearchActivity.formatSize(this.activity, length));

            break;
        }

        case 7: {

            // obj is the text shown as-is in deleteText.
            String t = (String) msg.obj;

            this.activity.deleteText.setText(t);

            break;
        }

        case 8:
            // arg1 of 0 means success; any other value shows the failure toast.
            if (msg.arg1 == 0) {
                Toast.makeText(this.activity.getBaseContext(),
                        R.string.delete_successfully, Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(this.activity.getBaseContext(),
                        R.string.delete_failed, Toast.LENGTH_SHORT).show();
            }
            // The dialog is dismissed only while the activity is not finishing, so a closing
            // activity's window is left alone.
            if (!this.activity.isFinishing()) {
                this.activity.deleteDialog.dismiss();
            }
            this.activity.hideBottomBar();
            break;
        case 9: {
            final FileInfo bean = (FileInfo) msg.obj;
            if (bean != null) {
                // Code 9 mirrors code 1, removing the bean from the adapter instead of adding it.
                this.activity.adapter.removeItem(bean);

            }
            break;
        }
        // Only a parent of one of the two known activity types has its bottom bar changed; any
        // other parent leaves it as is.
        case 10:
            // The bottom bar is hidden only after the search task has finished.
            // The "no results" text shows only when that finished search left the adapter empty.
            if ((this.activity.getParent() != null) && (this.activity.getParent() instanceof FileManagerActivity)
                    && (this.activity.searchTask != null) && (this.activity.searchTask.isFinished()))
            {
                ((FileManagerActivity)this.activity.getParent()).getBottomBar().setVisibility(View.GONE);
            }
            else if ((this.activity.getParent() != null) && (this.activity.getParent() instanceof PickFileManagerActivity)
                    && (this.activity.searchTask != null) && (this.activity.searchTask.isFinished()))
            {
                ((PickFileManagerActivity)this.activity.getParent()).getBottomBar().setVisibility(View.GONE);
            }

            if ((this.activity.adapter.getCount() == 0) && (this.activity.searchTask != null) && (this.activity.searchTask.isFinished()))
                this.activity.searchResultsText.setVisibility(View.VISIBLE);
            else
                this.activity.searchResultsText.setVisibility(View.GONE);
            break;
        case 11:
            // Shows the parent's bottom bar and hides the "no results" text.
            this.activity.searchResultsText.setVisibility(View.GONE);
            // Unlike code 10, this shows the bar without checking the search task's state.
            if ((this.activity.getParent() != null) && (this.activity.getParent() instanceof FileManagerActivity))
                ((FileManagerActivity)this.activity.getParent()).getBottomBar().setVisibility(View.VISIBLE);
            else if ((this.activity.getParent() != null) && (this.activity.getParent() instanceof PickFileManagerActivity))
                ((PickFileManagerActivity)this.activity.getParent()).getBottomBar().setVisibility(View.VISIBLE);         
            break;

        case 13:
            // Sent last by SearchCompletionTask: the favorites action ends multi-select mode.
            this.activity.hideBottomBar();
            break;
        case 14:
            // arg1 of 1 means at least one item was newly added; values other than 1, 2 and 3 show
            // no toast.
            if (msg.arg1 == 1) {
                Toast.makeText(
                        this.activity.getBaseContext(),
                        this.activity
                                .getString(R.string.collection_success),
                        Toast.LENGTH_SHORT).show();
            } else if (msg.arg1 == 2) { // one item was already in the favorites
                Toast.makeText(
                        this.activity.getBaseContext(),
                        this.activity
                                .getString(R.string.it_already_exists_in_your_favorites),
                        Toast.LENGTH_SHORT).show();
            } else if (msg.arg1 == 3) { // several items were already in the favorites
                Toast.makeText(
                        this.activity.getBaseContext(),
                        this.activity
                                .getString(R.string.they_already_exists_in_your_favorites),
                        Toast.LENGTH_SHORT).show();
            }
            break;
        case 15: {
            // SearchCompletionTask sends 15 before 14, so the processing dialog closes before the
            // result toast appears.
            this.activity.processingDialog.dismiss();
            break;
        }
        case 16: {
            // arg1 and arg2 are passed through unchanged.
            MainSearchActivity.loadVisibleThumbnails(this.activity, msg.arg1, msg.arg2);
            break;
        }

        default:
            break;
        }
    }
}
