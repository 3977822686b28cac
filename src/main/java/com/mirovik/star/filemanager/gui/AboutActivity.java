/*
 * Shows an about screen with the app name and version, the build number, a rights notice, and four
 * image tiles that each open a web page through ACTION_VIEW. A brand check, run once in onCreate,
 * chooses the alternate name and rights strings. The installed distribution channel decides
 * whether the row of tiles is shown. The search key is swallowed so it does nothing here.
 */
package com.mirovik.star.filemanager.gui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.analytics.ApplicationChannel;
import com.mirovik.star.filemanager.analytics.BambookChecker;
import com.mirovik.star.filemanager.util.Strings;
import com.mirovik.star.filemanager.util.VersionHelper;

public class AboutActivity extends Activity implements View.OnClickListener {
	private Button backButton;
	private TextView filemanagerText;
	private TextView buildText;
	private TextView allRightsText;
	private boolean isAltBrand = false;
	
	/**
	 * Opens the address in an external viewer as a new task. Any failure, such as no installed app
	 * handling the link, is caught and shown as a short toast instead of ending the screen.
	 */
	private void openUrl(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), R.string.can_not_run_this_app, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onClick(View v) {
		// The back button and all four image tiles share this listener, so the view id alone picks
		// the action; any other id is ignored.
		switch (v.getId()) {
			case R.id.backButton:
				onBackPressed();
				break;
			case R.id.easydoImage:
				openUrl("http://www.todo-app.example/");
				break;
			case R.id.maikuImage:
				openUrl("http://notes-app.example/download#android");
				break;
			case R.id.cikuImage:
				openUrl("http://www.dictionary-app.example/");
				break;
			case R.id.inputImage:
				openUrl("http://input-method.example/");
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutlayout);
		// The brand flag must be set before the texts below, because they read it to pick the name
		// string and whether to replace the rights text.
		isAltBrand = BambookChecker.isBambookPhone();
		
		backButton = (Button)findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		filemanagerText = (TextView)findViewById(R.id.filemanagerText);
		buildText = (TextView)findViewById(R.id.buildText);
		
		if (isAltBrand) {
			filemanagerText.setText(new StringBuilder(getString(R.string.app_name1)).append(" V")
			        .append(VersionHelper.getVersionName(this)).toString());
		} else {
			filemanagerText.setText(new StringBuilder(getString(R.string.app_name)).append(" V")
			        .append(VersionHelper.getVersionName(this)).toString());
		}
		// With a version code of 15, for example, this text reads "Build 15".
		buildText.setText(new StringBuilder("Build").append(" ").append(VersionHelper.getVersionCode(this))
		        .toString());
		
		allRightsText = (TextView)findViewById(R.id.allrightsText);
		if (isAltBrand) {
			allRightsText.setText(R.string.snda_network_all_rights_reserved1);
		}
		findViewById(R.id.cikuImage).setOnClickListener(this);
		findViewById(R.id.maikuImage).setOnClickListener(this);
		findViewById(R.id.easydoImage).setOnClickListener(this);
		findViewById(R.id.inputImage).setOnClickListener(this);
		// The tile row is hidden only when the channel is non-empty and ends with the store host
		// suffix, and shown for any other channel. An exception from the lookup leaves whatever
		// visibility the layout declares.
		try {
			String channel = ApplicationChannel.getChannel(this);
			if (!Strings.isEmpty(channel) && channel.endsWith("market.android.com")) {
				findViewById(R.id.aboutHorizontal).setVisibility(View.GONE);
			} else {
				findViewById(R.id.aboutHorizontal).setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}
		
		overridePendingTransition(R.anim.fly_right, R.anim.fly_out_left);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
