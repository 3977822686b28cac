/*
 * Restarts media scanning for the category browser: it stops and cancels the scanner obtained for
 * the activity's base context, then starts it again, in that order.
 */
package com.mirovik.star.filemanager.gui;

import com.mirovik.star.filemanager.task.MediaScanner;

final class CategoriesRefreshTask implements Runnable {

    CategoriesRefreshTask(CategoriesBrowserActivity categoriesbrowseractivity) {
        super();
        activity = categoriesbrowseractivity;
    }
    
    public final void run() {
        MediaScanner.getInstance(activity.getBaseContext()).stop();
        MediaScanner.getInstance(activity.getBaseContext()).cancel();
        MediaScanner.getInstance(activity.getBaseContext()).start();
    }

    final CategoriesBrowserActivity activity;
}
