/*
 * Reacts to storage broadcasts. Mount and removal events go to the registered MountCallback, and
 * removal also cancels a running MediaScanner. The system scanner's start and finish events drive
 * a debounced MediaScanTask that requests the app's own scan. The handler and task belong to each
 * receiver instance, and the context from the latest broadcast is kept for that task.
 */
package com.mirovik.star.filemanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.mirovik.star.filemanager.task.MediaScanner;
import com.mirovik.star.filemanager.util.StorageUtils;

public class MountReceiver extends BroadcastReceiver {

    /**
     * The no-argument Handler binds to the looper of the thread constructing the receiver, so the
     * delayed task runs on that thread.
     */
    private  Handler handler = new Handler();
    private Runnable scanRunnable = new MediaScanTask(this);
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("Intent Action", "Action=" + intent.getAction());
        this.context = context;
        MountCallback callback = MountCallbackHolder.getInstance().callback;
        if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
            if (callback != null) {
                callback.onStorageChanged(true);
            }
        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)
                || intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)
                || intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
                || intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)) {
            if (callback != null) {
                callback.onStorageChanged(false);
            }
        	
        	if (StorageUtils.isSdcardAvailable()
     				&& MediaScanner.getInstance(context).isRunning()) {
     			Log.e("Update Stop", "Update Stop = "
     					+ MediaScanner.getInstance(context).isCancelled());
     			MediaScanner.getInstance(context).cancel();
     		}
        } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(intent.getAction())) {
        	if(StorageUtils.isSdcardAvailable() && !MediaScanner.getInstance(context).isRunning()){
        		// Removing first restarts the 5000 ms delay. Three finish events in quick
        		// succession therefore yield one request, sent 5 s after the last.
        		handler.removeCallbacks(scanRunnable);
        		handler.postDelayed(scanRunnable, 5000);        		
        	}
        } else if(Intent.ACTION_MEDIA_SCANNER_STARTED.equals(intent.getAction())) {
        	// A new system scan drops a pending request, and the next finish event schedules it
        	// again.
        	handler.removeCallbacks(scanRunnable);
        }
    }
}
