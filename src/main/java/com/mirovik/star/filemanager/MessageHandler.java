/*
 * Turns numbered messages into UI steps for the activity: dismissing its update-check, download
 * and feedback dialogs, showing toasts, opening the update dialog, launching the package installer
 * and driving progressView. msg.what picks the step, msg.obj carries an UpdateInfo or a File, and
 * msg.arg1 carries a feedback result or a progress number. The handler reads the activity's fields
 * directly, so each dialog and progressView must exist before its matching message arrives.
 */
package com.mirovik.star.filemanager;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.mirovik.star.filemanager.update.UpdateInfo;
import com.mirovik.star.filemanager.util.VersionHelper;

import java.io.File;

final class MessageHandler extends Handler {
    final FileManagerActivity activity;

    MessageHandler(FileManagerActivity fma) {
        this.activity = fma;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Codes other than 1 to 7 fall through to default and are ignored.
        switch (msg.what) {
            case 1:
                // Skipped while the activity is finishing, because its window may already be going
                // away; the toast below is still shown.
                if (!this.activity.isFinishing()) {
                    this.activity.updateCheckDialog.dismiss();
                }
                Toast.makeText(this.activity.getBaseContext(), R.string.check_for_updates_fails, Toast.LENGTH_SHORT).show();
                return;
            case 2:
                if (!this.activity.isFinishing()) {
                    this.activity.updateCheckDialog.dismiss();
                }
                UpdateInfo object = (UpdateInfo) msg.obj;
                // A null result ends here quietly, after the dialog has already been dismissed.
                if (object == null) {
                    return;
                }
                // Integer.parseInt throws NumberFormatException on a non-numeric server code; the
                // catch turns that and any other failure into the same toast as case 1.
                try {
                    int currentVersionCode = VersionHelper.getVersionCode(this.activity.getBaseContext());
                    int serverVersionCode = Integer.parseInt(object.getVersionCode());
                    Log.e("currentVersionCode", "currentVersionCode=" + currentVersionCode);
                    Log.e("serverVersionCode", "serverVersionCode=" + serverVersionCode);
                    // Example: installed code 12 and server "13" open the update dialog with "12"
                    // and "13"; a server code of "12" or lower shows the up-to-date toast instead.
                    if (serverVersionCode > currentVersionCode) {
                        FileManagerActivity.showUpdateDialog(this.activity, String.valueOf(currentVersionCode), object.getVersionCode(), object.getUrl(), object.getDescription());
                    } else if (serverVersionCode <= currentVersionCode) {
                        Toast.makeText(this.activity.getBaseContext(), R.string.your_current_version_is_the_newest, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(this.activity.getBaseContext(), R.string.check_for_updates_fails, Toast.LENGTH_SHORT).show();
                }
                return;
            case 3:
                // The time is recorded before anything else, so it is set even if launching the
                // installer below fails.
                FileManagerActivity.setLastDownloadTime(this.activity, System.currentTimeMillis());
                if (!(this.activity.downloadDialog == null || this.activity.isFinishing())) {
                    this.activity.downloadDialog.dismiss();
                }
                File file = (File) msg.obj;
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    // Request code 106 lets the activity recognise the installer's return in
                    // onActivityResult; any failure to start it is ignored.
                    this.activity.startActivityForResult(intent, 106);
                } catch (Exception e2) {
                }
                return;
            case 4:
                // Quiet form of case 2: no dialog to dismiss, no toast when already current, and
                // parse or other errors are dropped.
                UpdateInfo object2 = (UpdateInfo) msg.obj;
                if (object2 == null) {
                    return;
                }
                try {
                    int currentVersionCode2 = VersionHelper.getVersionCode(this.activity.getBaseContext());
                    int serverVersionCode2 = Integer.parseInt(object2.getVersionCode());
                    Log.e("currentVersionCode", "currentVersionCode=" + currentVersionCode2);
                    Log.e("serverVersionCode", "serverVersionCode=" + serverVersionCode2);
                    if (serverVersionCode2 > currentVersionCode2) {
                        FileManagerActivity.showUpdateDialog(this.activity, String.valueOf(currentVersionCode2), object2.getVersionCode(), object2.getUrl(), object2.getDescription());
                    }
                } catch (Exception e3) {
                }
                return;
            case 5:
                if (!this.activity.isFinishing()) {
                    this.activity.feedbackDialog.dismiss();
                }
                // Only arg1 equal to 1 counts as success; every other value shows the failure
                // toast.
                if (msg.arg1 == 1) {
                    Toast.makeText(this.activity.getBaseContext(), R.string.msg_feedback, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Toast.makeText(this.activity.getBaseContext(), R.string.failure_feedback_msg, Toast.LENGTH_SHORT).show();
                    return;
                }
            case 6:
                // Case 6 sets the bar's maximum and case 7 its current position, both from arg1,
                // so a position is measured against whatever maximum case 6 last set.
                this.activity.progressView.setMax(msg.arg1);
                return;
            case 7:
                this.activity.progressView.setProgress(msg.arg1);
                return;
            default:
                return;
        }
    }
}
