package com.mirovik.star.filemanager.gui;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;
import android.view.View;

/**
 * Looks up the title and artist of AudioPlayerActivity's Uri in the media provider. A row with a
 * title fills both lines, and an _id column gives the track id that enables "Open in Music";
 * without one the Uri's last segment is shown.
 */
final class MediaQueryHandler extends AsyncQueryHandler {
	final AudioPlayerActivity activity;

	MediaQueryHandler(AudioPlayerActivity activity, ContentResolver resolver) {
		super(resolver);
		this.activity = activity;
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		int titleColumn = cursor == null ? -1 : cursor.getColumnIndex(MediaColumns.TITLE);
		if (titleColumn >= 0 && cursor.moveToFirst()) {
			activity.titleView.setText(cursor.getString(titleColumn));
			int artistColumn = cursor.getColumnIndex(AudioColumns.ARTIST);
			String artist = artistColumn < 0 ? null : cursor.getString(artistColumn);
			activity.subtitleView.setText(artist);
			activity.subtitleView.setVisibility(TextUtils.isEmpty(artist) ? View.GONE : View.VISIBLE);
			int idColumn = cursor.getColumnIndex(BaseColumns._ID);
			if (idColumn >= 0) {
				activity.trackId = cursor.getLong(idColumn);
			}
		} else {
			activity.showFallbackTitle();
		}
		if (cursor != null) {
			cursor.close();
		}
	}
}
