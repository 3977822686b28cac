package com.mirovik.star.filemanager.gui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.LayoutSpacing;
import com.mirovik.star.filemanager.adapter.StorageStats;
import com.mirovik.star.filemanager.util.StorageInfo;

final class CategoriesBrowserHandler extends Handler {
	final CategoriesBrowserActivity activity;

	CategoriesBrowserHandler(CategoriesBrowserActivity categoriesbrowseractivity) {
		super();
		activity = categoriesbrowseractivity;
	}

	public final void handleMessage(Message message) {
		switch (message.what) {

		case 5: // '\005'
			CategoriesBrowserActivity.refreshCategories(activity);
			break;

		case 6: // '\006'
			LayoutSpacing mediastatsresult = (LayoutSpacing) message.obj;
			if (mediastatsresult != null) {
				activity.application.getAdapter().setDocumentCount(mediastatsresult.getLeft());
				activity.documentCountText.setText((new StringBuilder())
						.append(activity.getString(R.string.document))
						.append("(").append(mediastatsresult.getLeft())
						.append(")").toString());
				activity.application.getAdapter().setMusicCount(mediastatsresult.getPaddingLeft());
				activity.musicCountText.setText((new StringBuilder())
						.append(activity.getString(R.string.music))
						.append("(").append(mediastatsresult.getPaddingLeft())
						.append(")").toString());
				activity.application.getAdapter().setVideoCount(mediastatsresult.getPaddingTop());
				activity.videoCountText.setText((new StringBuilder())
						.append(activity.getString(R.string.video))
						.append("(").append(mediastatsresult.getPaddingTop())
						.append(")").toString());
				activity.application.getAdapter().setArchiveCount(mediastatsresult.getRight());
				activity.archiveCountText.setText((new StringBuilder())
						.append(activity.getString(R.string.archive))
						.append("(").append(mediastatsresult.getRight())
						.append(")").toString());
				activity.application.getAdapter().setPhotoCount(mediastatsresult.getBottom());
				activity.photoCountText.setText((new StringBuilder())
						.append(activity.getString(R.string.photo))
						.append("(").append(mediastatsresult.getBottom())
						.append(")").toString());
				activity.application.getAdapter().setApkCount(mediastatsresult.getTop());
				activity.apkCountText.setText((new StringBuilder())
						.append(activity.getString(R.string.apk))
						.append("(").append(mediastatsresult.getTop())
						.append(")").toString());
				activity.application.getAdapter().setApplicationCount(
						mediastatsresult.getPaddingRight());
				activity.applicationCountText
						.setText((new StringBuilder())
								.append(activity.getString(R.string.application))
								.append("(")
								.append(mediastatsresult.getPaddingRight())
								.append(")").toString());
		        activity.downloadCountText
		                .setText((new StringBuilder())
		                        .append(activity.getString(R.string.download_center))
		                        .append("(")
		                        .append(mediastatsresult.getPaddingBottom())
		                        .append(")").toString());
				activity.application.getAdapter().setFavoritesCount(mediastatsresult.getSpacing());
				activity.favoritesCountText
						.setText((new StringBuilder())
								.append(activity.getString(R.string.favorites))
								.append("(").append(mediastatsresult.getSpacing())
								.append(")").toString());
			}
			break;

		case 1: // '\001'
			long l1 = StorageInfo.getAvailableStorage();
			activity.availableStorageText.setText(CategoriesBrowserActivity.formatSize(activity,
					l1));
			l1 = StorageInfo.getInternalAvailableSize();
			activity.internalAvailableText.setText(CategoriesBrowserActivity.formatSize(activity,
					l1));
			activity.storageSizeText.setText(CategoriesBrowserActivity.formatSize(activity,
					activity.getStorageSize()));
			break;

		case 2: // '\002'
			activity.storageSizeText.setText(CategoriesBrowserActivity.formatSize(activity,
					activity.getStorageSize()));
			break;

		case 4: // '\004'
			CategoriesBrowserActivity.refreshStorage(activity);
			break;

        case 9: // '\t'
            StorageStats mediaStats = (StorageStats) message.obj;
            if (mediaStats != null) {
                activity.application.setListAdapter(mediaStats);
            }
            break;
		case 10:
		    Toast.makeText(activity.getBaseContext(), R.string.indexing_files_please_wait, Toast.LENGTH_SHORT).show();
		    break;
        case 11:
            activity.loadingView.setVisibility(View.VISIBLE);
            break;
		case 7:
			activity.loadingView.setVisibility(View.GONE);
			break;
		case 8:
			activity.loadingView.setVisibility(View.VISIBLE);
			activity.uiHandler.postDelayed(activity.delayedRunnable, 500);
			break;
		default:
			break;
		}
	}
}
