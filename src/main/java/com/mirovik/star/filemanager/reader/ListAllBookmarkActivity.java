/*
 * Shows the bookmarks saved for one file, named by the "filename" intent extra, and lets the user
 * delete one or pick one to return to the caller. onCreate wires the list and loads it from
 * FileDatabase. A long press records the bookmark that the context menu's delete acts on. A tap
 * hands that bookmark's begin and end back as the activity result.
 */
package com.mirovik.star.filemanager.reader;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.BookmarkAdapter;
import com.mirovik.star.filemanager.database.FileDatabase;

import java.util.ArrayList;
import java.util.List;

public class ListAllBookmarkActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	FileDatabase bookmarkDb;

	private Bundle extras;

	/**
	 * Set by a long press and read by the delete menu item; it stays null until the first long
	 * press.
	 */
	private Bookmark selectedBookmark;

	private ListView listView;
	
	/**
	 * Holds Bookmark objects in cursor order; click positions are used directly as indices into
	 * it.
	 */
	private List bookmarks;
	
	private String filename;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			onBackPressed();
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmarklayout);

		findViewById(R.id.backButton).setOnClickListener(this);
		Intent it = this.getIntent();
		listView = (ListView) findViewById(R.id.bookmarklist);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		filename = it.getStringExtra("filename");
		bookmarkDb = new FileDatabase(this);
		loadBookmarks();
		registerForContextMenu(listView);
	}

	/**
	 * Opens the database, reads every row for filename into a fresh list, then closes it again;
	 * called on create and after each delete. Column indices are looked up per row, including the
	 * column spelled "postion".
	 */
	private void loadBookmarks() {
		bookmarkDb.open();
		Cursor cursor = bookmarkDb.findBookmarksByFileName(filename);
		bookmarks = new ArrayList();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					int idIndex = cursor.getColumnIndex("_id");
					int beginIndex = cursor.getColumnIndex("begin");
					int endIndex = cursor.getColumnIndex("end");
					int contentIndex = cursor.getColumnIndex("content");
					int postionIndex = cursor.getColumnIndex("postion");

					int id = cursor.getInt(idIndex);
					int begin = cursor.getInt(beginIndex);
					int end = cursor.getInt(endIndex);
					String content = cursor.getString(contentIndex);
					String postion = cursor.getString(postionIndex);

					Bookmark b = new Bookmark(id, begin, end, content, postion);
					bookmarks.add(b);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		// With no rows the adapter is cleared and the empty-state text is shown, so deleting the
		// last bookmark leaves no stale row behind.
		if(bookmarks.isEmpty()){
			findViewById(R.id.nobookmarkText).setVisibility(View.VISIBLE);
			listView.setAdapter(null);
		}else{
			findViewById(R.id.nobookmarkText).setVisibility(View.GONE);
			BookmarkAdapter adapter = new BookmarkAdapter(getBaseContext(),
					bookmarks);
			listView.setAdapter(adapter);
		}
		
		bookmarkDb.close();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item id 1 is the id matched in onContextItemSelected.
		menu.add(0, 1, 0, R.string.delete_bookmark);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case 1:
			try {
				bookmarks.clear();
				bookmarkDb.open();
				// Relies on onItemLongClick having set selectedBookmark before the menu opened;
				// any exception here is caught and ignored, and the item still counts as handled.
				bookmarkDb.deleteBookmark(selectedBookmark.getId());
				bookmarkDb.close();
				loadBookmarks();
			} catch (Exception ex) {
			}
			break;
		default:
			result = super.onContextItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int pos, long id) {
		Intent it = new Intent(this, TxtReaderActivity.class);
		extras = new Bundle();
		Bookmark b = (Bookmark) bookmarks.get(pos);
		extras.putInt("begin", b.getBegin());
		extras.putInt("end", b.getEnd());
		it.putExtras(extras);
		// The caller receives begin and end through the result intent; this activity does not
		// start TxtReaderActivity itself.
		this.setResult(RESULT_OK, it);
		finish();
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int pos, long id) {
		selectedBookmark = (Bookmark) bookmarks.get(pos);
		// Returning false leaves the long press unconsumed, so the registered context menu still
		// opens after the selection is recorded.
		return false;
	}
}
