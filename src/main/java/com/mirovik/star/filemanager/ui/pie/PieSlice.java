package com.mirovik.star.filemanager.ui.pie;

/**
 * Class to describe individual slices of the Pie.
 */
public final class PieSlice
{

	/** value of this slice (absolute) */
	public long value;

	/** color of this slice */
	public int color;

}
