/*
 * Browses the inside of an archive given as the intent's data URI without unpacking it all. An
 * ArchiveBrowseLoader on a worker thread runs behind progressDialog. rebuildListing turns the flat
 * entry list into one directory level, using currentPath as a prefix. Tapping a folder row goes
 * down a level. Tapping a file row starts an ArchiveExtractTask behind browseDialog, using the
 * temp directory chosen in onCreate. Back cancels work, climbs one level, and at the root lets the
 * activity close.
 */
package com.mirovik.star.filemanager.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.ArchiveAdapter;
import com.mirovik.star.filemanager.adapter.ArchiveItem;
import com.mirovik.star.filemanager.task.RefreshListener;
import com.mirovik.star.filemanager.ui.BackAwareDialog;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ArchiveBrowseActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, RefreshListener{
	Handler handler = new ArchiveBrowseHandler(this);
	File archiveFile;
	ListView listView;
	ArchiveAdapter adapter;
	String currentPath = "";
	String archiveName;
	List entries;
	
	BackAwareDialog progressDialog;
	private View progressView;
	private View progressView2;
	TextView progressText;
	private Button cancelButton;
	private Button cancelButton2;
	private ArchiveItem selectedEntry;
	BackAwareDialog browseDialog;
	
	File tempDir;
	
	TextView notFoundText;
	private Intent intent;
	private Uri archiveUri;
	private ArchiveBrowseLoader extractTask;
	private Thread workerThread;
	private ArchiveExtractTask itemTask;

	private final String logTag = "ArchiveBrowseActivity";
	
	/**
	 * Rebuilds the adapter from scratch for the level named by currentPath. Entries outside that
	 * prefix, and the entry equal to currentPath itself, are skipped. A name with no slash, or
	 * only a trailing one, becomes a row as it is. A deeper name collapses to its first folder,
	 * added once thanks to hasItem. For example, at "docs/" the entry "docs/a.txt" shows "a.txt",
	 * and "docs/sub/b.txt" shows the folder "sub/".
	 */
	private void rebuildListing() {
		String entryName;
		int lastSlash;
		int entryLen;
		ArchiveItem item;
		ArchiveItem newItem;
		
		adapter.clearItems();
		
		for (Iterator it = entries.iterator(); it.hasNext();) {
			item = (ArchiveItem) it.next();
			entryName = item.getName();
			if ("".equals(currentPath)) {
				lastSlash = entryName.indexOf("/");
				entryLen = entryName.length() - 1;
				if (lastSlash < 0 || lastSlash == entryLen) {
					newItem = new ArchiveItem(item.getName(), item.getImageResId());
					newItem.setSelected(item.isSelected());
					adapter.addItemAndRefresh(newItem);
				} else {
					entryName = item.getName().substring(0, lastSlash + 1);
					newItem = new ArchiveItem(entryName, R.drawable.icon_folder);
					// Folder rows are marked selected, and onItemClick uses that mark to decide
					// between descending and extracting.
					newItem.setSelected(true);
					if (!adapter.hasItem(newItem)) {
						adapter.addItemAndRefresh(newItem);
					}
				}
			} else if (!entryName.equals(currentPath)) {
				if (entryName.startsWith(currentPath)) {
					entryName = entryName.substring(currentPath.length());
					lastSlash = entryName.indexOf("/");
					entryLen = entryName.length() - 1;
					if (lastSlash < 0 || lastSlash == entryLen) {
						newItem = new ArchiveItem(entryName, item.getImageResId());
						newItem.setSelected(item.isSelected());
						adapter.addItemAndRefresh(newItem);
					} else {
						entryName = entryName.substring(0, lastSlash + 1);
						newItem = new ArchiveItem(entryName, R.drawable.icon_folder);
						newItem.setSelected(true);
						if (!adapter.hasItem(newItem)) {
							adapter.addItemAndRefresh(newItem);
						}
					}
				}
			}
		}
	}

    @Override
    public final void onRefresh() {
    	// browseDialog reports its back key here, while progressDialog's listener is switched to
    	// the loader in onCreate. Both running tasks are stopped.
    	if(itemTask != null) {
    		itemTask.cancel();
    	}
    	if(extractTask != null) {
    		extractTask.onRefresh();
    	}
    }
    
	@Override
	public void onClick(View view) {
		// Both dialogs' cancel buttons share this id, so either one closes both dialogs and stops
		// both tasks.
		if(view.getId() == R.id.filecompressCancelButton) {
			if(!isFinishing()) {
				progressDialog.dismiss();
			}
			if(extractTask != null) {
				extractTask.onRefresh();
			}
			if(!isFinishing()) {
				browseDialog.dismiss();
			}
			if(itemTask != null) {
				itemTask.cancel();
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int current = getResources().getConfiguration().orientation;
		if(current == Configuration.ORIENTATION_LANDSCAPE) {
			
		} else {
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				
			}
		}
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.archivebrowselayout);
		overridePendingTransition(R.anim.fly_right, R.anim.fly_out_left);
		listView = (ListView) findViewById(R.id.archiveListView);
		
		notFoundText = (TextView) findViewById(R.id.notfindText);
		progressDialog = new BackAwareDialog(this, R.style.NotTitleDialog);
		progressDialog.setBackKeyListener(this);
		
		browseDialog = new BackAwareDialog(this, R.style.NotTitleDialog);
		browseDialog.setBackKeyListener(this);
		progressView = this.getLayoutInflater().inflate(R.layout.archiveprogresslayout, null);
		progressView2 = this.getLayoutInflater().inflate(R.layout.archiveprogresslayout, null);
		progressText = (TextView) progressView.findViewById(R.id.filecompressText);
		progressDialog.setContentView(progressView);
		progressDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		browseDialog.setContentView(progressView2);
		browseDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		cancelButton = (Button)progressView.findViewById(R.id.filecompressCancelButton);
		cancelButton2 = (Button)progressView2.findViewById(R.id.filecompressCancelButton);
		cancelButton.setOnClickListener(this);
		cancelButton2.setOnClickListener(this);
		
		progressText.setText(R.string.extracting);
		
		listView.setOnItemClickListener(this);
		adapter = new ArchiveAdapter(this);
		intent = getIntent();
		// Prefers /mnt/sdcard2 when it exists and is writable, otherwise external storage. A
		// writable choice gets a ".temp" subfolder. Anything else falls back to a "temp" folder in
		// the app's private data directory. The folder is created when missing.
		tempDir = Environment.getExternalStorageDirectory();
        File fileSdcard2 = new File("/mnt/sdcard2");
        if (fileSdcard2.exists() && fileSdcard2.canWrite()) {
            tempDir = fileSdcard2;
        }
		if(tempDir != null && tempDir.exists() && tempDir.canWrite()) {
			tempDir = new File(tempDir.getAbsolutePath() + "/.temp");
			if(tempDir != null && !tempDir.exists()) {
            	tempDir.mkdirs();
            }
		} else {
			tempDir = new File("/data/data/" + getPackageName() + "/temp");
			if(tempDir != null && !tempDir.exists()) {
            	tempDir.mkdirs();
            }
		}
		if (intent != null) {
			archiveUri = intent.getData();

			// Without a data URI nothing is loaded and the list stays empty.
			if (archiveUri != null) {
				entries = new Vector();
				archiveFile = new File(archiveUri.getPath());
				archiveName = archiveFile.getName().toLowerCase();
				try {
					if(progressDialog != null && !progressDialog.isShowing() && !this.isFinishing()) {
						progressDialog.show();
					}
				} catch(Exception e) {
					
				}
				// Any earlier loader is stopped before a new one starts, and the new loader
				// becomes the progress dialog's back-key listener so back cancels the load.
				if(extractTask != null) {
					extractTask.onRefresh();
				}
				extractTask = new ArchiveBrowseLoader(this);
				progressDialog.setBackKeyListener(extractTask);
				workerThread = new Thread(extractTask);
				workerThread.start();
			} 
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		selectedEntry = (ArchiveItem) adapter.getItem(position);
		String name;
		if (selectedEntry != null) {
			// For a folder row, the name already ends with "/", so appending it keeps currentPath
			// a slash-terminated prefix, as in "" then "docs/" then "docs/sub/".
			if (selectedEntry.isSelected()) {
				name = selectedEntry.getName();
				currentPath = new StringBuilder(String.valueOf(currentPath))
						.append(name).toString();
				setTitle(new StringBuilder("  ")
						.append(getString(R.string.archive_browse))
						.append(" -- ").append(currentPath).toString());
				rebuildListing();
			} else {
				final ArchiveItem file = selectedEntry;
				// Only one extraction runs at a time: a previous item task is cancelled before the
				// new one starts.
				if(itemTask != null) {
					itemTask.cancel();
				}
				if (file != null) {
					if(!isFinishing()) {
						browseDialog.show();
					}
					itemTask = new ArchiveExtractTask(this, file);
					workerThread = new Thread(itemTask);
					workerThread.start();
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// The back key cancels a running item extraction.
		if(itemTask != null){
			itemTask.cancel();
		}
		// While the archive is still loading, back only closes the progress dialog and stops the
		// loader.
		if (progressDialog.isShowing()) {
			if(!this.isFinishing()) {
				progressDialog.dismiss();
			}
			if(extractTask != null) {
				extractTask.onRefresh();
			}
			return true;
		} else {
			String name, entryName;
			int lastSlash; 
			if(!"".equals(currentPath)) {
				name = currentPath;
				// Climbs one level by cutting the trailing slash and keeping everything up to the
				// previous one. For example, "docs/sub/" becomes "docs/", and "docs/" becomes ""
				// with the plain title. A non-root path always consumes the key.
				if(name.endsWith("/")) {
					name = name.substring(0, name.length() - 1);
					lastSlash = name.lastIndexOf("/");
					if(lastSlash >= 0) {
						entryName = name.substring(0, lastSlash + 1);
						currentPath = entryName;
						setTitle(new StringBuilder("  ").append(getString(R.string.archive_browse))
									.append(" -- ").append(currentPath).toString());
					} else {
						entryName = "";
						currentPath = entryName;
						setTitle(new StringBuilder("  ").append(getString(R.string.archive_browse)).toString());
					}
					rebuildListing();
				}
				return true;
			} else {
				// At the root, the loader is stopped and the key goes to the default handling,
				// which closes the activity.
				if(extractTask != null) {
					extractTask.onRefresh();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
