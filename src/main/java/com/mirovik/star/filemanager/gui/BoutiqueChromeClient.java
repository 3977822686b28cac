package com.mirovik.star.filemanager.gui;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class BoutiqueChromeClient extends WebChromeClient {
	final BoutiqueActivity activity;

	BoutiqueChromeClient(BoutiqueActivity activity) {
		this.activity = activity;
	}

	/**
	 * Returning true tells WebView the alert is handled, so no dialog appears.
	 */
	@Override
	public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		result.confirm();
		return true;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		// 8 is View.GONE and 0 is View.VISIBLE. The bar appears at 1, hides at 100, and tracks the
		// values in between.
		if (newProgress == 100)
			this.activity.progressBar.setVisibility(8);
		else if (newProgress == 1)
			this.activity.progressBar.setVisibility(0);
		else {
			this.activity.progressBar.setProgress(newProgress);
		}
		super.onProgressChanged(view, newProgress);
	}
}
