/*
 * A cache slot; pageIndex -1 with a null bitmap marks it free.
 */
package com.mirovik.star.filemanager.gui;

import android.graphics.Bitmap;

public final class PageSlot
{
	int pageIndex;
	Bitmap bitmap;

	public PageSlot() {
		reset();
	}

	public final void reset() {
		this.pageIndex = -1;
		this.bitmap = null;
	}
}
