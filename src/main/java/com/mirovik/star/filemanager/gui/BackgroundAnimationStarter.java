package com.mirovik.star.filemanager.gui;

import android.graphics.drawable.AnimationDrawable;

final class BackgroundAnimationStarter implements Runnable {
	final CategoriesBrowserActivity activity;

	BackgroundAnimationStarter(CategoriesBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// The arrow image's background must be an AnimationDrawable, or this cast throws
		// ClassCastException.
		this.activity.arrowAnimation = (AnimationDrawable) this.activity.arrowImage.getBackground();
		this.activity.arrowAnimation.start();
	}
}
