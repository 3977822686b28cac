/*
 * A Button subclass that adds no behaviour of its own; both constructors only pass their arguments
 * to Button.
 */
package com.mirovik.star.filemanager.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class BarButton extends Button {
	
	public BarButton(Context context) {
		super(context);
	}
	
	public BarButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
}
