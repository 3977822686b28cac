/*
 * WebChromeClient for the activity's web view. It drives the activity's progress bar from load
 * progress and answers JavaScript alerts without showing them.
 */
package com.mirovik.star.filemanager.gui;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class BoutiqueChromeClient extends WebChromeClient {
	final BoutiqueActivity activity;

	BoutiqueChromeClient(BoutiqueActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		// Confirming and returning true suppresses the alert dialog and lets the page's script
		// continue at once.
		result.confirm();
		return true;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		// The bar appears at 1, hides at 100, and tracks the
		// values in between.
		if (newProgress == 100)
			this.activity.progressBar.setVisibility(View.GONE);
		else if (newProgress == 1)
			this.activity.progressBar.setVisibility(View.VISIBLE);
		else {
			this.activity.progressBar.setProgress(newProgress);
		}
		super.onProgressChanged(view, newProgress);
	}
}
