/*
 * Handles PickFileManagerActivity's update-check, update-download and feedback results on the UI
 * thread. Manual checks (2) and automatic checks (4) use the same version comparison, but only the
 * manual path reports a failure or an up-to-date version. A finished download (3) launches the
 * package installer, and code 5 reports the feedback outcome from arg1.
 */
package com.mirovik.star.filemanager.gui;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.update.UpdateInfo;
import com.mirovik.star.filemanager.util.VersionHelper;

import java.io.File;

/**
 * Update Message handler class. 版本升级 handler包装类
 */
final class PickUpdateHandler extends Handler {
	final PickFileManagerActivity activity;

	PickUpdateHandler(PickFileManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message m) {
		switch (m.what) {
		case 1: {
			// 检查版本升级失败
			if (!activity.isFinishing()) {
				activity.updateCheckDialog.dismiss();
			}

			Toast.makeText(activity.getBaseContext(),
					R.string.check_for_updates_fails, Toast.LENGTH_SHORT).show();
			break;
		}
		case 2: {
			// 版本检查成功
			if (!activity.isFinishing()) {
				activity.updateCheckDialog.dismiss();
			}

			// 弹出升级提示
			UpdateInfo newVersion = (UpdateInfo) m.obj;
			if (newVersion != null) {
				try {
					int currentVersionCode = VersionHelper
							.getVersionCode(activity.getBaseContext());
					// The server code is a string, so a non-numeric value throws
					// NumberFormatException and ends in the failure toast. Example: installed 12
					// with server "13" opens the upgrade dialog, and server "12" shows the
					// newest-version toast.
					int serverVersionCode = Integer.parseInt(newVersion
							.getVersionCode());

					Log.e("currentVersionCode", "currentVersionCode="
							+ currentVersionCode);
					Log.e("serverVersionCode", "serverVersionCode="
							+ serverVersionCode);

					if (serverVersionCode > currentVersionCode) {
						// 当前版本号小，提示升级
						activity.showUpgradeDialog(
								String.valueOf(currentVersionCode),
								newVersion.getVersionCode(),
								newVersion.getUrl(),
								newVersion.getDescription());
					} else if (serverVersionCode <= currentVersionCode) {
						// 当前已是最新版本
						Toast.makeText(activity.getBaseContext(),
								R.string.your_current_version_is_the_newest,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(activity.getBaseContext(),
							R.string.check_for_updates_fails,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
		case 3: {
			// 版本下载成功
			if (activity.downloadDialog != null
					&& !activity.isFinishing()) {
				activity.downloadDialog.dismiss();
			}

			File saveFileName = (File) m.obj;
			try {
				// Hands the downloaded APK to the installer under request code 106; if it cannot
				// be opened, the exception is dropped.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(saveFileName),
						"application/vnd.android.package-archive");
				activity.startActivityForResult(intent,
						106);
			} catch (Exception e) {
				// 安装界面无法打开时忽略
			}

			break;
		}
		case 4: {
			// 自动服务升级提示响应
			UpdateInfo newVersion = (UpdateInfo) m.obj;
			if (newVersion != null) {
				try {
					int currentVersionCode = VersionHelper
							.getVersionCode(activity.getBaseContext());
					int serverVersionCode = Integer.parseInt(newVersion
							.getVersionCode());

					Log.e("currentVersionCode", "currentVersionCode="
							+ currentVersionCode);
					Log.e("serverVersionCode", "serverVersionCode="
							+ serverVersionCode);

					// The automatic check speaks up only when a newer version exists; equal or
					// older codes and parse errors stay silent.
					if (serverVersionCode > currentVersionCode) {
						// 当前版本号小，提示升级
						activity.showUpgradeDialog(
								String.valueOf(currentVersionCode),
								newVersion.getVersionCode(),
								newVersion.getUrl(),
								newVersion.getDescription());
					}
				} catch (Exception e) {
					// do nothing
				}
			}
			break;
		}

		case 5: {
			if (!activity.isFinishing()) {
				activity.feedbackDialog.dismiss();
			}
			// arg1 of 1 means the feedback was sent; any other value shows the failure toast.
			if (m.arg1 == 1) {
				Toast.makeText(activity.getBaseContext(),
						R.string.msg_feedback, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity.getBaseContext(),
						R.string.failure_feedback_msg, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
		default:
			break;
		}
	}
}
