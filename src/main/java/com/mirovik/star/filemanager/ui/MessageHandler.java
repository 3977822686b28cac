/*
 * Runs UI work requested by the activity's background tasks on the thread whose Looper it was
 * built with. It chooses by msg.what and reads arg1, arg2 or obj as each code needs. Codes 2, 3,
 * 4, 12 and 17 hand adapter positions to activity loaders, 6 and 7 set text, and 8, 11 and 15
 * close dialogs. Codes 9 and 16 change the list contents, and 1 opens a file in another app.
 */
package com.mirovik.star.filemanager.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.util.MimeTypeMap;
import com.mirovik.star.filemanager.util.StorageUtils;
import com.mirovik.star.filemanager.util.Strings;

import java.io.File;
import java.util.List;

final class MessageHandler extends Handler {
    final BaseActivity activity;

    MessageHandler(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            // obj must be a File; it is opened with ACTION_VIEW and request code 102.
            case 1:
                File file = (File) msg.obj;
                Intent intent = new Intent("android.intent.action.VIEW");
                try {
                    // With no SD card a dialog is shown and nothing is launched.
                    if (!StorageUtils.isSdcardAvailable()) {
                        activity.showSdcardDialog();
                        return;
                    }
                    // The MIME type comes from the extension of the lowercased path; when the map
                    // knows it, that type is used as is.
                    String type = MimeTypeMap.getInstance().getMimeType(MimeTypeMap.getExtension(file.getAbsolutePath().toLowerCase()));
                    intent.addCategory("android.intent.category.DEFAULT");
                    if (!Strings.isEmpty(type)) {
                        intent.setDataAndType(Uri.fromFile(file), type);
                        activity.startActivityForResult(intent, 102);
                        return;
                    }
                    String str = file.getAbsolutePath();
                    if (str.matches("^.+\\.(mp4|3gp|avi|mov|rm|rmvb|wmv|flv|mpg|mkv|mpeg)$")) {
                        intent.setDataAndType(Uri.fromFile(file), "video/*");
                        activity.startActivityForResult(intent, 102);
                        return;
                    } else if (str.matches("^.+\\.(imy|mp3|3gpp|mid|wav|midi|wma|aac|vqf|flac|ape|ogg|m4a|aiff|amr|awb)$")) {
                        intent.setDataAndType(Uri.fromFile(file), "audio/*");
                        activity.startActivityForResult(intent, 102);
                        return;
                    } else {
                        // Any other file is sent with data only and no type.
                        intent.setData(Uri.fromFile(file));
                        activity.startActivityForResult(intent, 102);
                        return;
                    }
                } catch (Exception e) {
                    Toast.makeText(activity.getBaseContext(), R.string.unabletoopensoftware, Toast.LENGTH_SHORT).show();
                    return;
                }
            case 2:
                BaseActivity.loadThumbnails(activity, msg.arg1, msg.arg2);
                return;
            case 3:
                // arg1 is an adapter position; a message that arrives after the list shrank is
                // dropped instead of reading past the end.
                if (msg.arg1 < activity.fileAdapter.getCount()) {
                    FileInfo fileInfo = (FileInfo) activity.fileAdapter.getItem(msg.arg1);
                    BaseActivity.loadImageThumbnail(activity, msg.arg1, fileInfo);
                    return;
                }
                return;
            case 4:
                if (msg.arg1 < activity.fileAdapter.getCount()) {
                    FileInfo updatedInfo = (FileInfo) activity.fileAdapter.getItem(msg.arg1);
                    activity.loadApkInfo(msg.arg1, updatedInfo);
                    return;
                }
                return;
            case 5:
                activity.resetBottomBars();
                return;
            case 6:
                // obj is the Long running total from the size walk, turned into text by
                // formatSize.
                long totalSize = ((Long) msg.obj).longValue();
                ((BaseActivity)activity).sizeText.setText(BaseActivity.formatSize(activity, totalSize));
                return;
            case 7:
                String size = (String) msg.obj;
                ((BaseActivity)activity).deleteText.setText(size);
                return;
            case 8:
                // An arg1 of 0 means success and any other value means failure; the bars reset and
                // the list reloads in both cases.
                if (msg.arg1 == 0) {
                    Toast.makeText(activity.getBaseContext(), R.string.delete_successfully, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity.getBaseContext(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
                }
                // The dialog is dismissed only while the activity is not finishing.
                if (!activity.isFinishing()) {
                    ((BaseActivity)activity).deleteDialog.dismiss();
                }
                activity.resetBottomBars();
                activity.refreshFileList();
                return;
            case 9:
                // The item leaves both the adapter and fileList, and tempList is rebuilt as a copy
                // of fileList so the two match.
                FileInfo info = (FileInfo) msg.obj;
                if (info != null) {
                    activity.fileAdapter.removeItem(info);
                    activity.fileList.remove(info);
                    activity.tempList.clear();
                    activity.tempList.addAll(activity.fileList);
                }
                return;
            case 11:
                if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.dismiss();
                }
                activity.foundText.setVisibility(View.VISIBLE);
                return;
            case 12:
                if (msg.arg1 < activity.fileAdapter.getCount()) {
                    FileInfo iconInfo = (FileInfo) activity.fileAdapter.getItem(msg.arg1);
                    BaseActivity.loadVideoThumbnail(activity, msg.arg1, iconInfo);
                    return;
                }
                return;
            case 13:
                activity.resetBottomBars();
                return;
            case 14:
                // The arg1 values come from MediaScanTask: 1 added, 2 one already stored, 3
                // several already stored; any other value shows nothing.
                if (msg.arg1 == 1) {
                    Toast.makeText(activity.getBaseContext(), activity.getString(R.string.collection_success), Toast.LENGTH_SHORT).show();
                    return;
                } else if (msg.arg1 == 2) {
                    Toast.makeText(activity.getBaseContext(), activity.getString(R.string.it_already_exists_in_your_favorites), Toast.LENGTH_SHORT).show();
                    return;
                } else if (msg.arg1 == 3) {
                    Toast.makeText(activity.getBaseContext(), activity.getString(R.string.they_already_exists_in_your_favorites), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    return;
                }
            case 15:
                activity.processDialog.dismiss();
                return;
            case 16:
                // obj is an unchecked List of FileInfo that replaces the adapter's contents; a
                // null list or a null adapter is ignored.
                List<FileInfo> list = (List<FileInfo>) msg.obj;
                if (list != null) {
                    if (activity.fileAdapter != null) {
                        activity.fileAdapter.updateFiles(list);
                        return;
                    }
                    return;
                }
                return;
            case 17:
                // This case also drops the message when there is no adapter or the item at that
                // position is null.
                if (activity.fileAdapter != null && msg.arg1 < activity.fileAdapter.getCount()) {
                    FileInfo detailInfo = (FileInfo) activity.fileAdapter.getItem(msg.arg1);
                    if (detailInfo != null) {
                        BaseActivity.loadAudioArt(activity, msg.arg1, detailInfo);
                        return;
                    }
                    return;
                }
                return;
            // Codes without a case, 10 among them, are ignored.
            default:
                return;
        }
    }
}
