/*
 * Shows a web page of recommended apps in a WebView, with JavaScript on, zoom off and cached
 * content preferred over the network, plus a back button.
 */
package com.mirovik.star.filemanager.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.mirovik.star.filemanager.R;

public class BoutiqueActivity extends Activity implements View.OnClickListener {
	ProgressBar progressBar;
	private Button backButton;
	private WebView webView;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			// The back button behaves like the system back key.
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boutiquelayout);
		progressBar = (ProgressBar) findViewById(R.id.web_progressBar);
		backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.boutiqueWebview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(false);
		// LOAD_CACHE_ELSE_NETWORK serves cached copies even when stale and fetches only what is
		// not cached.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.setWebChromeClient(new BoutiqueChromeClient(this));
		// The progress bar is made visible before the page load begins.
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setProgress(0x000000001);
		webView.loadUrl("http://market.example/recommend_apk/index.php");
	}

}
