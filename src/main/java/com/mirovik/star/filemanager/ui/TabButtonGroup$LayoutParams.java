/*
 * Layout params for TabButtonGroup children. When XML leaves out the width or height, it falls
 * back to wrap_content (-2).
 */
package com.mirovik.star.filemanager.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TabButtonGroup$LayoutParams extends LinearLayout.LayoutParams {
	
	public TabButtonGroup$LayoutParams()
	{
		super(-2, -2);
	}
	
	public TabButtonGroup$LayoutParams(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	protected void setBaseAttributes(TypedArray typedarray, int widthAttr, int heightAttr)
	{
		// The base version throws when layout_width or layout_height is missing. Here a missing
		// value becomes -2 instead.
		if(typedarray.hasValue(widthAttr))
			width = typedarray.getLayoutDimension(widthAttr, "layout_width");
		else
			width = -2;
		if(typedarray.hasValue(heightAttr))
			height = typedarray.getLayoutDimension(heightAttr, "layout_height");
		else
			height = -2;
	}
	
}
