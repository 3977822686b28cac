package com.mirovik.star.filemanager.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the reader's page: the bitmap that the text renderer drew the current page into.
 */
public class PageView extends View {

	// On a small screen a shorter swipe turns the page.
	boolean smallScreen;

	int screenWidth;

	int screenHeight;

	private Bitmap currentBitmap;

	public PageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSmallScreen(boolean small) {
		smallScreen = small;
	}

	public void setScreenWidth(int width) {
		screenWidth = width;
	}

	public void setScreenHeight(int height) {
		screenHeight = height;
	}

	/**
	 * The page bitmap to show, and the one that the next page is drawn into; pages turn without
	 * an animation, so only the current one is shown.
	 */
	public void setBitmaps(Bitmap current, Bitmap next) {
		currentBitmap = current;
	}

	/**
	 * The view is as large as the page bitmaps, which have the screen's size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(screenWidth, screenHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (currentBitmap != null) {
			canvas.drawBitmap(currentBitmap, 0, 0, null);
		}
	}
}
