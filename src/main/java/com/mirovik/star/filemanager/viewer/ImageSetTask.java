package com.mirovik.star.filemanager.viewer;

final class ImageSetTask implements Runnable
{

	final ImageViewTouchBase view;

	private final RotatedBitmap image;

	private final boolean resetBase;

	ImageSetTask(ImageViewTouchBase view, RotatedBitmap image, boolean resetBase)
	{
		this.view = view;
		this.image = image;
		this.resetBase = resetBase;
	}

	@Override
	public final void run()
	{
		view.setRotatedBitmap(image, resetBase);
	}
}
