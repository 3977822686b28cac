package com.mirovik.star.filemanager.gui;

import android.graphics.drawable.AnimationDrawable;

final class BackgroundAnimationStarter implements Runnable {
	final CategoriesBrowserActivity activity;

	BackgroundAnimationStarter(CategoriesBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// The loading view's background must be an AnimationDrawable, or this cast throws
		// ClassCastException.
		this.activity.loadingAnimation = (AnimationDrawable) this.activity.loadingView.getBackground();
		this.activity.loadingAnimation.start();
	}
}
