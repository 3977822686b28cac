package com.mirovik.star.filemanager.viewer;

import android.graphics.Bitmap;

public interface BitmapRecycler
{
	public void recycle(Bitmap bitmap);
}
