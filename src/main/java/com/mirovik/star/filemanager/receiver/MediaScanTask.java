/*
 * Deferred job posted by MountReceiver's handler after a system media scan finishes. When its
 * checks pass, it broadcasts the app's own scan action, which MediaScannerReceiver turns into a
 * MediaScanner start.
 */
package com.mirovik.star.filemanager.receiver;

import android.content.Intent;

import com.mirovik.star.filemanager.task.MediaScanner;
import com.mirovik.star.filemanager.util.StorageUtils;

final class MediaScanTask implements Runnable {
	final MountReceiver receiver;
    
	MediaScanTask(MountReceiver receiver) {
        this.receiver = receiver;
    }
	
    @Override
	public final void run() {
    	// The context is only set by MountReceiver.onReceive, so nothing is sent until the
    	// receiver has handled at least one broadcast.
    	if (StorageUtils.isSdcardAvailable() 
    			&& this.receiver.context != null 
    			&& !MediaScanner.getInstance(this.receiver.context).isRunning()) {
    		final Intent updateIntent = new Intent("filemanager.intent.action.MEDIA.SCAN");
    		updateIntent.setPackage(this.receiver.context.getPackageName());
    		this.receiver.context.sendBroadcast(updateIntent);
    	}
	}
}
