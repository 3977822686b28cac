package com.mirovik.star.filemanager.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.mirovik.star.filemanager.viewer.ImageViewTouchBase;

import java.util.ArrayList;

/**
 * CropImageActivity's view: the image with its crop boxes. A drag inside a box moves it, a drag
 * on an edge resizes it; the box touched becomes the one that is saved.
 */
public class CropImageView extends ImageViewTouchBase {

	final ArrayList<CropHighlighter> highlights = new ArrayList<CropHighlighter>();

	private CropHighlighter motionHighlight;

	private int motionEdge;

	private float lastX, lastY;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	final void addHighlight(CropHighlighter highlighter) {
		highlights.add(highlighter);
		invalidate();
	}

	/**
	 * Keeps each box on the same part of the image after a layout, zoom or pan.
	 */
	private void updateHighlights() {
		for (CropHighlighter highlighter : highlights) {
			highlighter.imageMatrix.set(getImageViewMatrix());
			highlighter.updateCropRect();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		updateHighlights();
	}

	@Override
	protected void zoomAt(float scale, float centerX, float centerY) {
		super.zoomAt(scale, centerX, centerY);
		updateHighlights();
	}

	@Override
	protected void panBy(float dx, float dy) {
		super.panBy(dx, dy);
		updateHighlights();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (CropHighlighter highlighter : highlights) {
			highlighter.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			for (CropHighlighter highlighter : highlights) {
				int edge = highlighter.getHitZone(event.getX(), event.getY());
				if (edge != CropHighlighter.HIT_NONE) {
					CropImageActivity activity = (CropImageActivity) getContext();
					if (activity.selectedHighlight != null) {
						activity.selectedHighlight.active = false;
					}
					activity.selectedHighlight = highlighter;
					highlighter.active = true;
					motionHighlight = highlighter;
					motionEdge = edge;
					lastX = event.getX();
					lastY = event.getY();
					highlighter.setMode(edge == CropHighlighter.HIT_MOVE ? CropMode.Move : CropMode.Grow);
					break;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (motionHighlight != null) {
				motionHighlight.onDrag(motionEdge, event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (motionHighlight != null) {
				motionHighlight.setMode(CropMode.None);
				motionHighlight = null;
			}
			break;
		}
		return true;
	}
}
