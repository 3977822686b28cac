/*
 * Application subclass that keeps one LayoutSpacing and one StorageStats in static fields, so any
 * code in the process can set them and later read them back. Both stay null until their setters
 * run, and onCreate only calls the superclass.
 */
package com.mirovik.star.filemanager;

import android.app.Application;

import com.mirovik.star.filemanager.adapter.LayoutSpacing;
import com.mirovik.star.filemanager.adapter.StorageStats;

public class FileManagerApplication extends Application {

	private static LayoutSpacing adapter;

	private static StorageStats listAdapter;

	public static LayoutSpacing getAdapter() {
		return adapter;
	}

	public static void setListAdapter(StorageStats adapter) {
		listAdapter = adapter;
	}

	public static void setAdapter(LayoutSpacing adapter) {
		FileManagerApplication.adapter = adapter;
	}

	public static StorageStats getListAdapter() {
		return listAdapter;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
