package com.mirovik.star.filemanager.reader;

import android.view.MotionEvent;
import android.view.View;

/**
 * Turns the reader's page on a tap at the left or right third of the page, or on a swipe, and
 * shows or hides the bars on a tap in the middle.
 */
public class PageTouchListener implements View.OnTouchListener {

	private final TxtReaderActivity activity;

	private float downX;

	public PageTouchListener(TxtReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			PageView pageView = activity.pageView;
			float dx = event.getX() - downX;
			int third = pageView.screenWidth / 3;
			boolean turned;
			synchronized (activity) {
				if (Math.abs(dx) > (pageView.smallScreen ? 20 : 40)) {
					turned = dx < 0 ? activity.textRenderer.nextPage() : activity.textRenderer.previousPage();
				} else if (downX < third) {
					turned = activity.textRenderer.previousPage();
				} else if (downX > 2 * third) {
					turned = activity.textRenderer.nextPage();
				} else {
					TxtReaderActivity.toggleMenu(activity);
					return true;
				}
			}
			if (turned) {
				activity.handler.sendEmptyMessage(ReaderHandler.PAGE_TURNED);
			}
		}
		return true;
	}
}
