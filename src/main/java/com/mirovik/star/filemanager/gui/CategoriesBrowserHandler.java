/*
 * Applies results and state changes, posted as messages to this handler, to the category browser
 * screen on the handler's thread. Each message code selects one update: category label refresh,
 * per-category counts, storage and memory figures, notification refresh, a new list adapter, an
 * indexing toast, or showing and hiding the scan progress bar. The handler writes straight into
 * its activity's views and the application's adapter, so it should only receive messages while
 * those views exist.
 */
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
			CategoriesBrowserActivity.updateCategoryTexts(activity);
			break;

		case 6: // '\006'
			// The counts arrive as a LayoutSpacing whose eight fields each carry one category's
			// count; a null payload leaves every label unchanged.
			LayoutSpacing mediastatsresult = (LayoutSpacing) message.obj;
			if (mediastatsresult != null) {
				// Each count is stored in the application's adapter and then shown as the category
				// string followed by the count in brackets, so a music count of 12 shows the music
				// string then "(12)".
				activity.appInstance.getAdapter().setLeft(mediastatsresult.getLeft());
				activity.documentGridText.setText((new StringBuilder())
						.append(activity.getString(R.string.document))
						.append("(").append(mediastatsresult.getLeft())
						.append(")").toString());
				activity.appInstance.getAdapter().setPaddingLeft(mediastatsresult.getPaddingLeft());
				activity.musicGridText.setText((new StringBuilder())
						.append(activity.getString(R.string.music))
						.append("(").append(mediastatsresult.getPaddingLeft())
						.append(")").toString());
				activity.appInstance.getAdapter().setPaddingTop(mediastatsresult.getPaddingTop());
				activity.videoGridText.setText((new StringBuilder())
						.append(activity.getString(R.string.video))
						.append("(").append(mediastatsresult.getPaddingTop())
						.append(")").toString());
				activity.appInstance.getAdapter().setRight(mediastatsresult.getRight());
				activity.archiveGridText.setText((new StringBuilder())
						.append(activity.getString(R.string.archive))
						.append("(").append(mediastatsresult.getRight())
						.append(")").toString());
				activity.appInstance.getAdapter().setBottom(mediastatsresult.getBottom());
				activity.photoGridText.setText((new StringBuilder())
						.append(activity.getString(R.string.photo))
						.append("(").append(mediastatsresult.getBottom())
						.append(")").toString());
				activity.appInstance.getAdapter().setTop(mediastatsresult.getTop());
				activity.apkGridText.setText((new StringBuilder())
						.append(activity.getString(R.string.apk))
						.append("(").append(mediastatsresult.getTop())
						.append(")").toString());
				activity.appInstance.getAdapter().setPaddingRight(
						mediastatsresult.getPaddingRight());
				activity.appGridText
						.setText((new StringBuilder())
								.append(activity.getString(R.string.application))
								.append("(")
								.append(mediastatsresult.getPaddingRight())
								.append(")").toString());
		        activity.downloadCenterGridText
		                .setText((new StringBuilder())
		                        .append(activity.getString(R.string.download_center))
		                        .append("(")
		                        .append(mediastatsresult.getPaddingBottom())
		                        .append(")").toString());
				activity.appInstance.getAdapter().setSpacing(mediastatsresult.getSpacing());
				activity.favoritesGridText
						.setText((new StringBuilder())
								.append(activity.getString(R.string.favorites))
								.append("(").append(mediastatsresult.getSpacing())
								.append(")").toString());
			}
			break;

		case 1: // '\001'
			// Free external storage, free internal storage and available memory are each passed
			// through the activity's size formatter before display.
			long l1 = StorageInfo.getAvailableStorage();
			activity.sdcardStateText.setText(CategoriesBrowserActivity.formatSize(activity,
					l1));
			l1 = StorageInfo.getInternalAvailableSize();
			activity.phoneStateText.setText(CategoriesBrowserActivity.formatSize(activity,
					l1));
			activity.memoryStateText.setText(CategoriesBrowserActivity.formatSize(activity,
					activity.getAvailMemory()));
			break;

		// Refreshes only the memory figure, leaving the two storage figures as they were.
		case 2: // '\002'
			activity.memoryStateText.setText(CategoriesBrowserActivity.formatSize(activity,
					activity.getAvailMemory()));
			break;

		case 4: // '\004'
			CategoriesBrowserActivity.refreshNotification(activity);
			break;

        case 9: // '\t'
            // A null payload keeps the current list adapter.
            StorageStats mediaStats = (StorageStats) message.obj;
            if (mediaStats != null) {
                activity.appInstance.setListAdapter(mediaStats);
            }
            break;
		case 10:
		    Toast.makeText(activity.getBaseContext(), R.string.indexing_files_please_wait, Toast.LENGTH_SHORT).show();
		    break;
        // Codes 11 and 8 show the scan progress bar and code 7 hides it; code 8 also schedules the
        // activity's update runnable on the activity's handler after 500 ms.
        case 11:
            activity.scanProgressBar.setVisibility(View.VISIBLE);
            break;
		case 7:
			activity.scanProgressBar.setVisibility(View.GONE);
			break;
		case 8:
			activity.scanProgressBar.setVisibility(View.VISIBLE);
			activity.handler.postDelayed(activity.updateRunnable, 500);
			break;
		default:
			break;
		}
	}
}
