package com.mirovik.star.filemanager.viewer;

final class ZoomAnimation implements Runnable
{

	final ImageViewTouchBase view;

	private final long startTime;

	private final float startScale;

	private final float deltaScale;

	private final float targetX;

	private final float targetY;

	private final float duration;

	ZoomAnimation(ImageViewTouchBase view, long startTime, float startScale, float deltaScale, float targetX, float targetY)
	{
		this.view = view;
		this.duration = 300;
		this.startTime = startTime;
		this.startScale = startScale;
		this.deltaScale = deltaScale;
		this.targetX = targetX;
		this.targetY = targetY;
	}

	@Override
	public final void run()
	{
		long now = System.currentTimeMillis();
		float currentMs = Math.min(duration, now - startTime);
		float target = startScale + (deltaScale * currentMs);
		view.zoomAt(target, targetX, targetY);

		if (currentMs < duration)
		{
			view.handler.post(this);
		}
	}
}
