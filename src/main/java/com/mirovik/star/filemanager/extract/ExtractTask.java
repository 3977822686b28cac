package com.mirovik.star.filemanager.extract;

import com.mirovik.star.filemanager.task.RefreshListener;

/**
 * Runnable work whose onRefresh callback serves as cancellation.
 */
public interface ExtractTask extends RefreshListener, Runnable {
	
	
}
