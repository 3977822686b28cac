package com.mirovik.star.filemanager.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mirovik.star.filemanager.FileManagerActivity;
import com.mirovik.star.filemanager.R;

/**
 * The first-run guide RegisterActivity opens after registration; its button goes on to the main
 * screen.
 */
public class GuideActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guidelayout);
		findViewById(R.id.startButton).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, FileManagerActivity.class));
		finish();
	}
}
