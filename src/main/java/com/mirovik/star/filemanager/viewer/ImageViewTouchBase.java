package com.mirovik.star.filemanager.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;

/**
 * Base view which contains a zoomable bitmap, no pan/zoom functionality is
 * implemented in this class's touch events.
 */
public abstract class ImageViewTouchBase extends ImageView
{

	/** The minimum allowed zoom. */
	float minZoom = 0.5F;

	/** The maximum allowed zoom. */
	float maxZoom;

	/** The matrix defining the default bitmap layout. */
	protected Matrix baseMatrix = new Matrix();

	/** The matrix defining the current pan/zoom applied to the base layout. */
	protected Matrix suppMatrix = new Matrix();

	/** Temporary matrix used for computations. */
	private final Matrix displayMatrix = new Matrix();

	/** Temporary values cache. */
	private final float[] matrixValues = new float[9];

	/** The current bitmap being displayed. */
	protected final RotatedBitmap bitmapDisplayed = new RotatedBitmap(null);

	/** View's width. */
	int viewWidth = -1;

	/** View's height. */
	int viewHeight = -1;

	private BitmapRecycler bitmapRecycler;

	/**
	 * Handler used to post runnables to the UI thread.
	 */
	protected Handler handler = new Handler();

	/** Bitmap change waiting until the view has been laid out. */
	private Runnable pendingRunnable = null;

	public ImageViewTouchBase(final Context context)
	{
		super(context);
		init();
	}

	public ImageViewTouchBase(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void init()
	{
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap)
	{
		setImageBitmapInternal(bitmap, 0);
	}

	private void setImageBitmapInternal(Bitmap bitmap, int rotation)
	{
		super.setImageBitmap(bitmap);
		Drawable d = getDrawable();
		if (d != null)
			d.setDither(true);

		Bitmap old = bitmapDisplayed.getBitmap();

		bitmapDisplayed.setBitmap(bitmap);
		bitmapDisplayed.setRotation(rotation);

		if (old != null && old != bitmap && bitmapRecycler != null)
		{
			bitmapRecycler.recycle(old);
		}
	}

	/**
	 * Fills the matrix so that the whole bitmap fits the view, enlarged at
	 * most three times, and is centered.
	 * 
	 * @param bitmap
	 *            Bitmap to be displayed
	 * @param matrix
	 *            Matrix to be filled with the resulting data
	 */
	private void getProperBaseMatrix(RotatedBitmap bitmap, Matrix matrix)
	{
		float viewWidth = (float) getWidth();
		float viewHeight = (float) getHeight();
		float w = bitmap.getDisplayWidth();
		float h = bitmap.getDisplayHeight();

		matrix.reset();

		float widthScale = Math.min(viewWidth / w, 3.0f);
		float heightScale = Math.min(viewHeight / h, 3.0f);
		float scale = Math.min(widthScale, heightScale);

		matrix.postConcat(bitmap.getMatrix());

		matrix.postScale(scale, scale);

		matrix.postTranslate((viewWidth - w * scale) / 2.0F, (viewHeight - h * scale) / 2.0F);
	}

	public final void setRecycler(BitmapRecycler recycler)
	{
		this.bitmapRecycler = recycler;
	}

	public final void setBitmap(Bitmap bitmap)
	{
		setRotatedBitmap(new RotatedBitmap(bitmap), true);
	}

	/**
	 * Sets a new bitmap to be displayed in the view. The bitmap will be first
	 * rotated by its rotation and then scaled to fit the view. If the view
	 * has no width yet, this is done after the next layout.
	 * 
	 * @param bitmap
	 *            The bitmap to set
	 * @param resetSuppMatrix
	 *            if true, reset the current supplementary matrix
	 */
	public final void setRotatedBitmap(RotatedBitmap bitmap, boolean resetSuppMatrix)
	{
		if (getWidth() <= 0)
		{
			pendingRunnable = new ImageSetTask(this, bitmap, resetSuppMatrix);
			return;
		}

		if (bitmap.getBitmap() != null)
		{
			getProperBaseMatrix(bitmap, baseMatrix);
			setImageBitmapInternal(bitmap.getBitmap(), bitmap.getRotation());
		}
		else
		{
			baseMatrix.reset();
			setImageBitmap(null);
		}

		if (resetSuppMatrix)
		{
			suppMatrix.reset();
		}

		setImageMatrix(getImageViewMatrix());

		maxZoom = bitmapDisplayed.getBitmap() == null ? 1.0f : Math.max((float) bitmapDisplayed.getDisplayWidth() / (float) viewWidth, (float) bitmapDisplayed.getDisplayHeight()
				/ (float) viewHeight)
				* 4;
		if (maxZoom < 2.0f)
			maxZoom = 4.0f;
	}

	public final float getMinZoom()
	{
		return this.minZoom;
	}

	public final float getMaxZoom()
	{
		return maxZoom;
	}

	/**
	 * Clear the current bitmap.
	 */
	public final void clear()
	{
		setBitmap((Bitmap) null);
	}

	/**
	 * Combines the base matrix with the supplementary matrix.
	 */
	public Matrix getImageViewMatrix()
	{
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	/**
	 * Centers the image in the view where it is smaller than the view, and
	 * otherwise pans it so that no empty space shows at an edge.
	 */
	public final void center()
	{
		if (bitmapDisplayed.getBitmap() == null)
			return;

		Matrix m = getImageViewMatrix();

		RectF rect = new RectF(0, 0, bitmapDisplayed.getBitmap().getWidth(), bitmapDisplayed.getBitmap().getHeight());

		m.mapRect(rect);

		float height = rect.height();
		float width = rect.width();

		float deltaX = 0, deltaY = 0;

		int viewHeight = getHeight();
		if (height < viewHeight)
		{
			deltaY = (viewHeight - height) / 2 - rect.top;
		}
		else if (rect.top > 0)
		{
			deltaY = -rect.top;
		}
		else if (rect.bottom < viewHeight)
		{
			deltaY = getHeight() - rect.bottom;
		}

		int viewWidth = getWidth();
		if (width < viewWidth)
		{
			deltaX = (viewWidth - width) / 2 - rect.left;
		}
		else if (rect.left > 0)
		{
			deltaX = -rect.left;
		}
		else if (rect.right < viewWidth)
		{
			deltaX = viewWidth - rect.right;
		}

		panBy(deltaX, deltaY);
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * Return the current scale value.
	 * 
	 * @return float the current scale value
	 */
	public final float getScale()
	{
		suppMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	/**
	 * Zoom to the specified scale, making that values relative to
	 * the center of the view.
	 */
	public final void zoomTo(float scale)
	{
		float width = (float) getWidth();
		float height = (float) getHeight();

		zoomAt(scale, width / 2F, height / 2F);
	}

	/**
	 * Animates the zoom to the specified scale over 300 ms, scaling around
	 * the point indicated.
	 */
	protected final void zoomTo(float scale, float centerX, float centerY)
	{

		float oldScale = getScale();
		float deltaScale = (scale - oldScale) / 300;
		long startTime = System.currentTimeMillis();
		Runnable animation = new ZoomAnimation(this, startTime, oldScale, deltaScale, centerX, centerY);
		handler.post(animation);
	}

	/**
	 * Scales around the given point, limited to the maximum zoom, and then
	 * centers the image.
	 */
	protected void zoomAt(float scale, float centerX, float centerY)
	{
		if (scale > maxZoom)
			scale = maxZoom;

		float oldScale = getScale();
		float f = scale / oldScale;
		suppMatrix.postScale(f, f, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
		center();
	}

	/**
	 * Pan the image of panx and pany pixels.
	 */
	public final void pan(float panx, float pany)
	{
		panBy(panx, pany);
		setImageMatrix(getImageViewMatrix());
	}

	protected void panBy(float dx, float dy)
	{
		suppMatrix.postTranslate(dx, dy);
	}

	/**
	 * Pans the point x, y to the center of the view and zooms there.
	 * 
	 * @param scale
	 *            the scale to zoom to
	 * @param x
	 *            initial coordinate of the point
	 * @param y
	 *            initial coordinate of the point
	 */
	public final void zoomToPoint(float scale, float x, float y)
	{
		float cx = (float) getWidth() / 2;
		float cy = (float) getHeight() / 2;

		pan(cx - x, cy - y);
		zoomAt(scale, cx, cy);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);

		viewWidth = right - left;
		viewHeight = bottom - top;

		Runnable r = pendingRunnable;

		if (r != null)
		{
			pendingRunnable = null;
			r.run();
		}

		if (bitmapDisplayed.getBitmap() != null)
		{
			getProperBaseMatrix(bitmapDisplayed, baseMatrix);
			setImageMatrix(getImageViewMatrix());
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			if (event.isTracking() && !event.isCanceled())
			{
				if (getScale() > 1.0F)
				{
					// Zoom to original
					zoomTo(1.0f);
					return true;
				}
			}
		}
		return super.onKeyUp(keyCode, event);
	}
}
