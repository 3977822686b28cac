/*
 * Receives the app's own scan action and starts the shared MediaScanner instance unless it is
 * already running, so a request arriving mid-scan is ignored.
 */
package com.mirovik.star.filemanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mirovik.star.filemanager.task.MediaScanner;

public class MediaScannerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(("filemanager.intent.action.MEDIA.SCAN").equals(intent.getAction())){
			if(!MediaScanner.getInstance(context).isRunning()){
				MediaScanner.getInstance(context).start();			
			}
		}	
	}

}
