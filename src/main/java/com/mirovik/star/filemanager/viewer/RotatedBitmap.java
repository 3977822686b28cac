package com.mirovik.star.filemanager.viewer;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public final class RotatedBitmap
{

	private Bitmap bitmap;

	private int rotation;

	public RotatedBitmap(Bitmap bitmap)
	{
		this.bitmap = bitmap;
		this.rotation = 0;
	}

	public RotatedBitmap(Bitmap bitmap, int rotation)
	{
		this.bitmap = bitmap;
		this.rotation = rotation % 360;
	}

	public final int getRotation()
	{
		return rotation;
	}

	public final void setRotation(int rotation)
	{
		this.rotation = rotation;
	}

	public final void setBitmap(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}

	public final Bitmap getBitmap()
	{
		return bitmap;
	}

	private boolean isRotated90()
	{
		return (rotation / 90) % 2 != 0;
	}

	public final Matrix getMatrix()
	{

		Matrix matrix = new Matrix();

		if (rotation != 0)
		{
			int cx = bitmap.getWidth() / 2;
			int cy = bitmap.getHeight() / 2;
			matrix.preTranslate(-cx, -cy);
			matrix.postRotate(rotation);
			matrix.postTranslate(getDisplayWidth() / 2, getDisplayHeight() / 2);
		}

		return matrix;
	}

	public final int getDisplayHeight()
	{
		return isRotated90() ? bitmap.getWidth() : bitmap.getHeight();
	}

	public final int getDisplayWidth()
	{
		return isRotated90() ? bitmap.getHeight() : bitmap.getWidth();
	}
}
