/*
 * Builds the list of launcher apps on a worker thread for ApplicationActivity, filling its shared
 * appList and sending message 2 to its handler when every entry has been read. Labels are cached
 * in the static ApplicationActivity.cache, keyed by package name, so later loads skip loadLabel.
 * onRefresh and run share the cancelled flag: once it is set, run stops at the next entry and
 * returns without sending message 2.
 */
package com.mirovik.star.filemanager.gui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.mirovik.star.filemanager.adapter.AppItem;
import com.mirovik.star.filemanager.task.ImageJob;
import com.mirovik.star.filemanager.util.HandlerUtil;

import java.util.Iterator;
import java.util.List;

final class ApplicationLoadTask implements ImageJob {

	/**
	 * Removes queued messages 1 and 2 from the activity's handler before cancelling, so results
	 * already posted are not applied after a refresh.
	 */
	final public void onRefresh() {
		applicationActivity.handler.removeMessages(1);
		applicationActivity.handler.removeMessages(2);
		cancelled = true;
	}

	final public void run() {
		// Gives the running thread a Looper; running this job twice on one thread would throw,
		// since a thread may hold only one Looper.
		Looper.prepare();
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.LAUNCHER");
		PackageManager packagemanager = applicationActivity.getPackageManager();
		// Asks for every activity that answers MAIN with the LAUNCHER category; a null result ends
		// the job without message 2.
		List list = packagemanager.queryIntentActivities(intent, 0);
		if (list == null)
			return;
		Iterator iterator = list.iterator();
		do {
			if (!iterator.hasNext())
				break;
			ResolveInfo resolveinfo = (ResolveInfo) iterator.next();
			if (resolveinfo != null) {
				if (!cancelled) {
					String s1;
					String s = resolveinfo.activityInfo.packageName;
					// The key is the package name, so an app with two launcher activities shows
					// the label cached for whichever was read first under both.
					if (ApplicationActivity.cache.containsKey(s)) {
						s1 = (String) ApplicationActivity.cache.get(s);
						// The app's own launcher entry is left out of appList.
						if (!applicationActivity.getPackageName().equals(resolveinfo.activityInfo.applicationInfo.packageName)) {
							AppItem appitem = new AppItem(s1, resolveinfo);
							// All three branches add the item, so here listMode does not change
							// which entries reach appList.
							if (applicationActivity.listMode == 1 && (resolveinfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
								applicationActivity.appList.add(appitem);
							else if (applicationActivity.listMode == 2 && (resolveinfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
								applicationActivity.appList.add(appitem);
							else
								applicationActivity.appList.add(appitem);
						}
					}
					else {
						s1 = resolveinfo.loadLabel(applicationActivity.getPackageManager()).toString();
						ApplicationActivity.cache.put(s, s1);
						if (!applicationActivity.getPackageName().equals(resolveinfo.activityInfo.packageName)) {
							AppItem appitem1 = new AppItem(s1, resolveinfo);
							if (applicationActivity.listMode == 1 && (resolveinfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
								applicationActivity.appList.add(appitem1);
							else if (applicationActivity.listMode == 2 && (resolveinfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
								applicationActivity.appList.add(appitem1);
							else
								applicationActivity.appList.add(appitem1);
						}
					}
					// Moves to the next entry; a null ResolveInfo also falls through to the next
					// entry.
					continue;
				}
				// Reached only when cancelled: the job ends with no message 2.
				return;
			}
		} while (true);
		// The argument is the count of all resolved entries, skipped ones included: 40 entries
		// with this app among them send 40 while appList gains 39.
		HandlerUtil.sendMessageWithArg(applicationActivity.handler, 2, list.size());
	}

	/**
	 * Set by onRefresh and read before each entry in run.
	 */
	private boolean cancelled;
	final ApplicationActivity applicationActivity;

	public ApplicationLoadTask(ApplicationActivity applicationactivity) {
		this.applicationActivity = applicationactivity;
	}
}
