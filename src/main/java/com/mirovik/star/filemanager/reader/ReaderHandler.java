package com.mirovik.star.filemanager.reader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The reader's message handler. After a page turn it draws the new page and moves the progress
 * bar to it.
 */
public class ReaderHandler extends Handler {

	static final int PAGE_TURNED = 1;

	private final TxtReaderActivity activity;

	public ReaderHandler(TxtReaderActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == PAGE_TURNED) {
			synchronized (activity) {
				activity.textRenderer.drawPage(activity.pageCanvas);
				activity.pageView.postInvalidate();
				activity.progressSeekBar.setProgress((int) (activity.textRenderer.getProgress() * 1000));
			}
		}
	}
}
