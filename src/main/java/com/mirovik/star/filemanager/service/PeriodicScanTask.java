/*
 * Self-rescheduling check that starts a PathSaver scan on a new thread once the interval has
 * passed since the last scan. In both branches it reposts itself one interval later on the service
 * handler.
 */
package com.mirovik.star.filemanager.service;

import com.mirovik.star.filemanager.task.PathSaver;

final class PeriodicScanTask implements Runnable {
	final FileManagerSerivce service;

	PeriodicScanTask(FileManagerSerivce service) {
		this.service = service;
	}

    @Override
    public final void run() {
    	long currentTime = System.currentTimeMillis();
    	// For example, a first run 1 s after the baseline sees 1,000 < 7,200,000 ms, so it only
    	// reposts.
    	if((currentTime - FileManagerSerivce.lastScanTime) >= FileManagerSerivce.scanInterval){
			FileManagerSerivce.lastScanTime = currentTime;
			service.storageScanner = new PathSaver(service.getBaseContext());
			service.scanThread = new Thread(service.storageScanner);
			service.scanThread.start();
			service.handler.postDelayed(service.scanTask, FileManagerSerivce.scanInterval);    		    	
    	} else {
    		service.handler.postDelayed(service.scanTask, FileManagerSerivce.scanInterval);
    	}
    }
}
