package com.mirovik.star.filemanager.gui;

import android.content.Context;
import android.util.AttributeSet;

import com.mirovik.star.filemanager.viewer.ImageViewTouchBase;

/**
 * The image viewer's zoomable view: ImageViewTouchBase made concrete. ImagesViewerActivity and its
 * gesture listener drive the zoom and pan.
 */
public class ImageViewTouch extends ImageViewTouchBase {

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
