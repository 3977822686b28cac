/*
 * Holds up to three page bitmaps keyed by page number. A newly added page replaces the cached page
 * farthest from it, and any bitmap the cache drops is recycled.
 */
package com.mirovik.star.filemanager.gui;

import android.graphics.Bitmap;

import com.mirovik.star.filemanager.viewer.BitmapRecycler;

final class BitmapCache
	implements BitmapRecycler
{
	private final PageSlot[] pages = new PageSlot[3];

	public BitmapCache() {
		for (int i = 0; i < this.pages.length; i++)
			this.pages[i] = new PageSlot();
	}

	private PageSlot findSlot(int pageNr)
	{
		for (PageSlot slot : this.pages) {
			if (pageNr == slot.pageIndex) {
				return slot;
			}
		}
		return null;
	}

	public final synchronized Bitmap getBitmap(int pageNr) {
		PageSlot slot = findSlot(pageNr);
		if ((slot == null) || (slot.bitmap == null) || (slot.bitmap.isRecycled())) return null;
		return slot.bitmap;
	}

	public final synchronized void clearAll()
	{
		for (PageSlot slot : this.pages) {
			if (slot.bitmap != null) slot.bitmap.recycle();
			slot.reset();
		}
	}

	public final synchronized void putBitmap(int pageNr, Bitmap bitmap) {
		// A page already cached keeps its old bitmap; the new one is neither stored nor recycled.
		if (findSlot(pageNr) != null) return;

		// take a free slot, else evict the page farthest from the new one
		PageSlot bestSlot = null;
		int bestDistance = -1;
		for (PageSlot slot : this.pages) {
			if (slot.pageIndex == -1) {
				bestSlot = slot;
				break;
			}
			int distance = Math.abs(pageNr - slot.pageIndex);

			// The strict comparison keeps the first slot on ties. Example: slots holding pages 2,
			// 3 and 4 with new page 7 give distances 5, 4 and 3, so page 2 is evicted.
			if (distance <= bestDistance) continue;
			bestDistance = distance;
			bestSlot = slot;
		}

		if (bestSlot.bitmap != null) bestSlot.bitmap.recycle();
		bestSlot.pageIndex = pageNr;
		bestSlot.bitmap = bitmap;
	}

	@Override
	public final synchronized void recycle(Bitmap bitmap)
	{
		// A bitmap still held by a slot is left alone.
		for (PageSlot slot : this.pages)
			if ((slot.pageIndex != -1) && (slot.bitmap == bitmap)) return;
		bitmap.recycle();
	}
}
