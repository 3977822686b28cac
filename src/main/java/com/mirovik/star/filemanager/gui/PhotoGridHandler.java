/*
 * Dispatches worker results for PhotoGridShowActivity by message code on the UI thread, updating
 * views, dialogs, the adapter and the static photoList. FileLoadRunnable sends 13 with a list,
 * FileScanRunnable sends 11, 10 and 13, and ImageDecodeRunnable sends 12 and 6. Cases 8, 9 and 13
 * set the static returnPending flag when the photo set changes.
 */
package com.mirovik.star.filemanager.gui;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.util.MimeTypeMap;
import com.mirovik.star.filemanager.util.StorageUtils;
import com.mirovik.star.filemanager.util.Strings;

import java.io.File;
import java.util.List;

/**
 * 相片消息处理类
 * 
 */
final class PhotoGridHandler extends Handler {
	final PhotoGridShowActivity activity;

	PhotoGridHandler(PhotoGridShowActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message m) {
		switch (m.what) {
		case 1: {
			// 打开文件
			File file = (File) m.obj;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			try {
				if (StorageUtils.isSdcardAvailable()) {
					String filePath = file.getAbsolutePath().toLowerCase();
					String extension = MimeTypeMap.getExtension(filePath);
					MimeTypeMap map = MimeTypeMap.getInstance();
					String type = map.getMimeType(extension);
					
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					
					if (!Strings.isEmpty(type)) { 
						// 能判断MIME type，直接打开
						intent.setDataAndType(Uri.fromFile(file), type);
						activity.startActivityForResult(intent, 102);
					} 
					else if (file.getAbsolutePath().matches("^.+\\.(mp4|3gp|avi|mov|rm|rmvb|wmv|flv|mpg|mkv|mpeg)$")){
						// 是视频文件，用视频打开
						intent.setDataAndType(Uri.fromFile(file), "video/*");
						activity.startActivityForResult(intent, 102);
					} 
					else if (file.getAbsolutePath().matches("^.+\\.(imy|mp3|3gpp|mid|wav|midi|wma|aac|vqf|flac|ape|ogg|m4a|aiff|amr|awb)$")){
						// 是音频文件，用音频打开
						intent.setDataAndType(Uri.fromFile(file), "audio/*");
						activity.startActivityForResult(intent, 102);
					} 
					else {
						// 无法识别，交给用户决定
						intent.setData(Uri.fromFile(file));
						activity.startActivityForResult(intent, 102);
					}
				} else {
					activity.showSdcardDialog();
				}
			} catch (Exception e) {
				// 如果不能打开，则提示用户没有安装匹配的软件
				Toast.makeText(activity.getBaseContext(),
						R.string.unabletoopensoftware, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
		case 6: {
			// 格式化文件的大小
			long formated = (Long) m.obj;
			activity.sizeText.setText(activity.formatFileSize(formated));
			break;
		}
		case 7: {
			// 文件名称改变了
			String name = (String) m.obj;
			activity.deleteText.setText(name);
			break;
		}
		case 8: {
			// 文件删除了
			if (m.arg1 == 0) {
				// 文件删除成功
				Toast.makeText(activity.getBaseContext(),
						R.string.delete_successfully, Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(activity.getBaseContext(),
						R.string.delete_failed, Toast.LENGTH_SHORT).show();
			}
			if (!activity.isFinishing()) {
				activity.deleteDialog.dismiss();
			}
			// After a delete, the selection is cleared in both selectedItems and the adapter, and
			// the list is reloaded.
			activity.selectedItems.clear();
			activity.refreshList();
			activity.photoAdapter.deselectAll();
			activity.photoAdapter.notifyDataSetChanged();
			PhotoGridShowActivity.returnPending = true;
			break;
		}
		case 9: {
			// Removes one entry from both the adapter and the static photoList, so neither of them
			// still holds it.
			FileInfo info = (FileInfo) m.obj;
			if (info != null) {
				// 更新表格显示
				activity.photoAdapter.removeItem(info);
				PhotoGridShowActivity.returnPending = true;

				PhotoGridShowActivity.photoList.remove(info);
			}
			break;
		}
		case 10: {
			// 收藏成功，给用户一个提示
			if (m.arg1 == 1) {
				Toast.makeText(activity.getBaseContext(),
						activity.getString(R.string.collection_success),
						Toast.LENGTH_SHORT).show();
			} else if (m.arg1 == 2) {
				// 收藏的是一个文件并且已经存在于我的收藏
				Toast.makeText(
						activity.getBaseContext(),
						activity.getString(R.string.it_already_exists_in_your_favorites),
						Toast.LENGTH_SHORT).show();
			} else if (m.arg1 == 3) {
				// 收藏的是多个文件并且其中至少一个已经存在于我的收藏中
				Toast.makeText(
						activity.getBaseContext(),
						activity.getString(R.string.they_already_exists_in_your_favorites),
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case 11: {
			// 收藏时的进度对话框
			if (activity.progressDialog != null && activity.progressDialog.isShowing() && !activity.isFinishing()) {
				activity.progressDialog.dismiss();
			}
			break;
		}
		case 12: {
			// 图片解析完毕
			activity.pixelText.setText(String.format("%sx%s", m.arg1, m.arg2));
			break;
		}
		case 13: {
			List<FileInfo> infos = (List<FileInfo>) (m.obj);
			// A message 13 with no list, as FileScanRunnable sends, leaves obj null and changes
			// nothing.
			if (infos != null) {
				// Sizes are compared before photoList is replaced, because afterwards they would
				// always match.
				if (infos.size() != PhotoGridShowActivity.photoList.size()) {
					PhotoGridShowActivity.returnPending = true;
				}

				if (activity.loadingDialog != null && activity.loadingDialog.isShowing()
						&& !activity.isFinishing()) {
					// 关闭进度对话框
					activity.loadingDialog.dismiss();
				}

				// 更新文件数据
				PhotoGridShowActivity.photoList.clear();
				PhotoGridShowActivity.photoList.addAll(infos);

				// 更新表格显示
				activity.photoAdapter.setItems(PhotoGridShowActivity.photoList);
				activity.gridView.setAdapter(activity.photoAdapter);
			}
			break;
		}
		case 14: {
			// Rebinds the grid to the current static photoList without reloading it.
			activity.photoAdapter.setItems(PhotoGridShowActivity.photoList);
			activity.gridView.setAdapter(activity.photoAdapter);
			if (activity.loadingDialog != null && activity.loadingDialog.isShowing()
					&& !activity.isFinishing()) {
				// 关闭进度对话框
				activity.loadingDialog.dismiss();
			}
			break;
		}
		default:
			break;
		}
	}
}
