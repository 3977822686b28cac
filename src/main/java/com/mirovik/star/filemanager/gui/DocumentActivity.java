/*
 * Shows the document files as a list screen built on BaseActivity. onCreate restores the saved
 * sort, shows the loading dialog and runs a DocumentLoadTask on a new thread, and onStatsChanged
 * starts another one. onStatsChanged and onFinished post codes 4 and 5 to a DocumentHandler.
 * getDocumentType maps a file name's extension to a type code, and applyFilter uses the index
 * chosen in onSortTypeClick to show every entry or only those whose order matches. moveFile
 * updates database rows under the shared AppConstants lock, and a GET_CONTENT or PICK intent turns
 * a tapped file into the returned result.
 */
package com.mirovik.star.filemanager.gui;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.mirovik.star.filemanager.AppConstants;
import com.mirovik.star.filemanager.FileManagerApplication;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.adapter.FileInfoComparator;
import com.mirovik.star.filemanager.adapter.LayoutSpacing;
import com.mirovik.star.filemanager.adapter.StorageStats;
import com.mirovik.star.filemanager.analytics.Statistics;
import com.mirovik.star.filemanager.task.MediaScanner;
import com.mirovik.star.filemanager.task.RefreshListener;
import com.mirovik.star.filemanager.task.ScanProgressListener;
import com.mirovik.star.filemanager.ui.BaseActivity;
import com.mirovik.star.filemanager.util.HandlerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 文档
 */
public class DocumentActivity extends BaseActivity implements AdapterView.OnItemClickListener, ScanProgressListener, RefreshListener {
	private final String				logTag			= "DocumentActivity";

	/**
	 * Holds the thread of the most recent DocumentLoadTask; each new load replaces it without
	 * joining the earlier thread.
	 */
	private Thread						workerThread;
	/**
	 * Receives message code 4 from onStatsChanged and code 5 from onFinished.
	 */
	Handler								handler			= new DocumentHandler( this );
	int									pendingIndex;
	int									documentCount;

	/**
	 * Gives code in the same package access to the private classifier below, so it gets the same
	 * type codes.
	 */
	static int documentTypeOf( File file ) {
		return getDocumentType( file );
	}

	/**
	 * 获取文档类型 1 txt ; 2 doc; 3 ppt; 4 xls; 5 pdf; 6 epub; 7 other
	 */
	private static int getDocumentType( File file ) {
		// Null returns -1, which is outside the 1 to 7 range. Matching is by suffix on the
		// lower-cased name, so "Report.DOCX" becomes "report.docx" and returns 2, while "notes.md"
		// or "README" returns 7. The branch order does not follow the codes: xls is tested before
		// ppt yet returns 4, and ppt keeps 3 as the Javadoc lists.
		if ( file == null ) {
			return -1;
		} else {
			String lowerCaseName = file.getName().toLowerCase();
			if ( lowerCaseName.endsWith( ".txt" ) ) {
				return 1;
			} else if ( lowerCaseName.endsWith( ".doc" )
					|| lowerCaseName.endsWith( ".docx" ) ) {
				return 2;
			} else if ( lowerCaseName.endsWith( ".xls" )
					|| lowerCaseName.endsWith( ".xlsx" ) ) {
				return 4;
			} else if ( lowerCaseName.endsWith( ".ppt" )
					|| lowerCaseName.endsWith( ".pptx" ) ) {
				return 3;
			} else if ( lowerCaseName.endsWith( ".pdf" ) ) {
				return 5;
			} else if ( lowerCaseName.endsWith( ".epub" ) ) {
				return 6;
			} else {
				return 7;
			}
		}
	}

	/**
	 * 按选中的文档类型过滤并刷新列表，类型 0 显示全部
	 */
	static void applyFilter( DocumentActivity activity ) {
		Statistics.getInstance( activity ).reportEvent( "Enter OnClick", "Filter" );
		// A non-zero index shows a sorted copy of only the matching files. Index 0 sorts fileList
		// in place and shows all of it.
		if ( activity.checkedCount != 0 ) {
			// Example: with checkedCount 5, only entries whose getOrder() is 5 are copied and then
			// sorted with the current comparator; fileList itself stays unsorted in this branch.
			List<FileInfo> list = new ArrayList<FileInfo>();
			for ( FileInfo info : (List<FileInfo>) activity.fileList ) {
				if ( info.getOrder() == activity.checkedCount ) {
					list.add( info );
				}
			}
			Collections.sort( list, activity.fileComparator );
			activity.fileAdapter.setFiles( list );
			// The adapter is set on the list view again after its files change, which also puts
			// the list back at its first row.
			activity.listView.setAdapter( activity.fileAdapter );
			// Both branches return so the show-all code below does not run after a filtered view
			// is shown.
			if ( activity.fileAdapter.getCount() == 0 ) {
				activity.showFoundText();
				return;
			}
			activity.hideFoundText();
			return;
		}
		Collections.sort( activity.fileList, activity.fileComparator );
		activity.fileAdapter.setFiles( activity.fileList );
		activity.listView.setAdapter( activity.fileAdapter );
		if ( activity.fileAdapter.getCount() == 0 ) {
			activity.showFoundText();
		} else {
			activity.hideFoundText();
		}
	}

	@Override
	public final void onRefresh() {
		// Forwards the refresh to the current load task. If the loading dialog is still up and the
		// activity is not finishing, it dismisses the dialog and leaves the screen through
		// onBackPressed.
		if ( backHandler != null )
			backHandler.onRefresh();
		if ( loadingDialog != null ) {
			if ( loadingDialog.isShowing() && !isFinishing() ) {
				loadingDialog.dismiss();
				onBackPressed();
			}
		}
	}

	@Override
	public final void onStatsChanged( int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8, int arg9 ) {
		// All nine counts are ignored. Any stats change posts code 4 and starts a fresh load on a
		// new thread, replacing both backHandler and workerThread.
		HandlerUtil.sendEmptyMessage( handler, 4 );
		backHandler = new DocumentLoadTask( this );
		workerThread = new Thread( backHandler );
		workerThread.start();
	}

	@Override
	public final void onTotalsChanged( long arg1, long arg2, long arg3, long arg4, long arg5, long arg6 ) {
	}

	@Override
	public final void onItemAdded( StorageStats arg1 ) {
	}

	@Override
	public final void onItemUpdated( LayoutSpacing arg1 ) {
	}

	@Override
	public final boolean moveFile( long id, String oldPath, String newPath ) {
		// The shared lock is taken before the database opens, and the finally block releases it on
		// every path, including an exception.
		AppConstants.lock.lock();
		try {
			fileDatabase.open();
			// The document row for id gets oldPath and the type code of oldPath's name. The
			// favorites table is checked only when that update changed a row: exactly one row
			// matching newPath gets its path set to oldPath, and zero or several matches leave
			// favorites unchanged.
			int ret = fileDatabase.updateDocumentPath( id, oldPath, getDocumentType( new File( oldPath ) ) );
			if ( ret > 0 ) {
				Cursor c = fileDatabase.findFavoritesByPath( newPath );
				// A null cursor skips the favorites update.
				if ( c == null ) {
				} else {
					if ( c.getCount() == 1 ) {
						c.moveToFirst();
						long filesId = c.getLong( 0 );
						fileDatabase.updateFavoritePath( filesId, oldPath );
					}
					c.close();
				}
			}
			fileDatabase.close();
			// True only when updateDocumentPath changed at least one row. An exception returns false.
			if ( ret > 0 ) {
				return true;
			} else {
				return false;
			}
		} catch ( Exception e ) {
			Log.e( logTag, "Exception", e );
		} finally {
			AppConstants.lock.unlock();
		}
		return false;
	}

	@Override
	public final void onReset() {
		hideKeyboard();
	}

	@Override
	public final void onFinished() {
		// Hands completion to the activity's handler as message code 5.
		HandlerUtil.sendEmptyMessage( handler, 5 );
	}

	@Override
	public final void onSortChanged() {
		// Stores the sort under the keys that onCreate reads back, plus the first visible row as
		// DocPos; commit writes synchronously.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt( "DocSortId", sortOrder );
		editor.putInt( "DocSortType", sortType );
		editor.putInt( "DocPos", listView.getFirstVisiblePosition() );
		editor.commit();
	}

	@Override
	protected final void onSortTypeClick() {
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		// The item order must match the codes from getDocumentType: index 0 is all, and 1 to 7 are
		// txt, doc, ppt, xls, pdf, epub and other, because applyFilter compares the chosen index
		// with getOrder().
		String[] Itmes = new String[] { getString( R.string.all_format ), getString( R.string.txt ), getString( R.string.doc ),
				getString( R.string.ppt ), getString( R.string.xls ), getString( R.string.pdf ), getString( R.string.epub ), getString( R.string.other ) };
		// checkedCount preselects the current filter, and FilterChoiceListener handles the chosen
		// index.
		builder.setSingleChoiceItems( Itmes, checkedCount, new FilterChoiceListener( this ) );
		builder.setTitle( R.string.choose_sort_type );
		// A finishing activity shows no dialog.
		if ( !isFinishing() ) {
			builder.show();
		}
	}

	@Override
	protected final void refreshFileList() {
		// Shows the empty notice only for an empty adapter and, when the application holds a
		// shared adapter, passes it the same count.
		if ( fileAdapter.getCount() == 0 ) {
			foundText.setVisibility( View.VISIBLE );
		} else {
			foundText.setVisibility( View.GONE );
		}
		if ( FileManagerApplication.getAdapter() != null ) {
			FileManagerApplication.getAdapter().setLeft( fileAdapter.getCount() );
		}
	}

	@Override
	public void onClick( View v ) {
		super.onClick( v );
		// Cut passes mode 1 and copy passes mode 2, the same codes that onContextItemSelected uses
		// for move and copy.
		switch ( v.getId() ) {
		case R.id.cutBarButton:
			startListPaste( 1, true );
			break;
		case R.id.copyBarButton:
			startListPaste( 2, true );
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onContextItemSelected( MenuItem item ) {
		switch ( item.getItemId() ) {
		// Every item still reaches super after this switch, so IDs added in onCreateContextMenu
		// but not matched here, such as delete, share and property, are handled only by the base
		// class.
		case 5: // 复制到
			startPasteTask( 2, true );
			break;
		case 6: // 移动到
			startPasteTask( 1, true );
			break;
		case 10:
			startCompress( 1 );
			break;
		case 11:
			startCompress( 2 );
			break;
		case 12:
			startCompress( 3 );
			break;
		case 13:
			startCompress( 4 );
			break;
		case 14:
			startCompress( 5 );
			break;
		case 17: // 重命名
			showRenameDialog();
			break;
		case 24: // 打开
			postSelectedFile();
			break;
		case 25: // 跳转到此目录
			openParentFolder();
			break;
		default:
			break;
		}

		return super.onContextItemSelected( item );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setTitleText( R.string.document );
		// Reads the keys written by onSortChanged, each defaulting to 0 on first run. The
		// comparator and the adapter grouping are built from the restored sort type and order.
		savedPosition = preferences.getInt( "DocPos", 0 );
		sortType = preferences.getInt( "DocSortType", 0 );
		sortOrder = preferences.getInt( "DocSortId", 0 );
		fileComparator = new FileInfoComparator( sortType, sortOrder );
		fileAdapter.setGrouping( sortType, sortOrder, showLabels );

		// For GET_CONTENT or PICK the screen acts as a picker: unusedFlag makes onItemClick return
		// the file, checkboxes are hidden and the context menu is unregistered.
		if ( "android.intent.action.GET_CONTENT".equals( getIntent().getAction() ) || "android.intent.action.PICK".equals( getIntent().getAction() ) ) {
			readCropExtras();
			unusedFlag = true;
			pickMode = getIntent().getBooleanExtra( "ExtraPickFromMain", false );
			fileAdapter.setShowCheckboxes( false );
			unregisterForContextMenu( listView );
		}

		updateSortLabel();
		fileSpinner.setSelection( sortType );
		listView.setAdapter( fileAdapter );
		listView.setOnItemClickListener( this );

		loadingDialog.setBackKeyListener( this );
		// Any exception from showing the dialog is ignored so that the load below still starts.
		try {
			if ( !isFinishing() ) {
				loadingDialog.show();
			}
		} catch ( Exception e ) {
		}
		backHandler = new DocumentLoadTask( this );
		workerThread = new Thread( backHandler );
		workerThread.start();
	}

	@Override
	public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ) {
		super.onCreateContextMenu( menu, v, menuInfo );
		// Items are added only when no paste, bottom or save bar is visible and a file with a File
		// object is selected; otherwise the menu stays empty.
		if ( pasteBar.getVisibility() == View.GONE && bottomBar.getVisibility() == View.GONE && saveBar.getVisibility() == View.GONE
				&& selectedFile != null && selectedFile.getFile() != null ) {
			menu.setHeaderTitle( R.string.contextmenu );
			menu.add( 0, 24, 0, R.string.open );
			menu.add( 0, 25, 0, R.string.enter_the_directory );
			menu.add( 0, 4, 0, R.string.delete );
			menu.add( 0, 6, 0, R.string.cut );
			menu.add( 0, 5, 0, R.string.copy );
			menu.add( 0, 17, 0, R.string.rename );
			menu.add( 0, 7, 0, R.string.share );
			menu.add( 0, 23, 0, R.string.send_with_youni );
			menu.add( 0, 1, 0, R.string.collection );
			menu.add( 0, 3, 0, R.string.property );
			menu.add( 0, 2, 0, R.string.cancel );
		}
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		// Item 4's title is the refresh string followed directly by the document string.
		menu.add( 0, 4, 1, new StringBuilder( String.valueOf( getString( R.string.refresh ) ) ).append( getString( R.string.document ) ).toString() )
				.setIcon( R.drawable.refresh_icon );
		return super.onCreateOptionsMenu( menu );
	}

	@SuppressWarnings ( "rawtypes" )
	@Override
	public void onItemClick( AdapterView arg0, View arg1, int position, long arg3 ) {
		hideKeyboard();
		selectedFile = (FileInfo) fileAdapter.getItem( position );
		if ( selectedFile != null ) {
			// Only regular files respond; a directory entry is ignored. In picker mode the file is
			// returned as the result, otherwise it goes to messageHandler as code 1.
			if ( selectedFile.getFile().isFile() ) {
				if ( !unusedFlag ) {
					HandlerUtil.sendMessageWithObj( messageHandler, 1, selectedFile.getFile() );
				} else {
					returnFileResult( selectedFile.getFile() );
				}
			}
		}
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			// Back clears picker mode before anything else.
			unusedFlag = false;
			// While the bottom bar shows, back only leaves selection mode: it deselects all, hides
			// the scroll arrows, resets the list's bottom margin and consumes the key.
			if ( bottomBar.getVisibility() == View.VISIBLE ) {
				scrollLeftImage.setVisibility( View.GONE );
				scrollRightImage.setVisibility( View.GONE );
				fileAdapter.deselectAll();
				listLayoutParams.bottomMargin = 0;
				listView.setLayoutParams( listLayoutParams );
				bottomBar.setVisibility( View.GONE );
				return true;
			}
			// A running scan has its callback cleared and is cancelled before the base class
			// handles back.
			if ( MediaScanner.getInstance( this ).isRunning() ) {
				MediaScanner.getInstance( this ).setCallback( null, false );
				MediaScanner.getInstance( this ).cancel();
			}
		}
		return super.onKeyDown( keyCode, event );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		switch ( item.getItemId() ) {
		case 4:
			// Refresh starts a scan only when none is running; it registers this activity as the
			// callback, then calls stop and start.
			if ( !MediaScanner.getInstance( getBaseContext() ).isRunning() ) {
				Toast.makeText( this, R.string.indexing_files_please_wait, Toast.LENGTH_SHORT ).show();
				loadProgressBar.setVisibility( View.VISIBLE );
				MediaScanner.getInstance( this ).setCallback( this, false );
				MediaScanner.getInstance( getBaseContext() ).stop();
				MediaScanner.getInstance( getBaseContext() ).start();
			}
			break;
		case 7:
			loadProgressBar.setVisibility( View.GONE );
			if ( MediaScanner.getInstance( this ).isRunning() ) {
				MediaScanner.getInstance( this ).setCallback( null, false );
				MediaScanner.getInstance( this ).cancel();
			}
			break;
		case 12: // 全选
			fileAdapter.selectAll();
			onToggle( true );
			break;
		case 13: // 全不选
			fileAdapter.deselectAll();
			onToggle( false );
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected( item );
	}

	@Override
	public boolean onPrepareOptionsMenu( Menu menu ) {
		// In picker mode the menu is left as created. Otherwise exactly one of stop (7) or refresh
		// (4) is shown, chosen by the scanner state.
		if ( !unusedFlag ) {
			menu.removeItem( 4 );
			menu.removeItem( 7 );

			if ( MediaScanner.getInstance( this ).isRunning() ) {
				menu.add( 0, 7, 1, getString( R.string.stop ) ).setIcon( R.drawable.stop_icon );
			} else {
				menu.add( 0, 4, 1, getString( R.string.refresh ) ).setIcon( R.drawable.refresh_icon );
			}
			menu.removeItem( 12 );
			menu.removeItem( 13 );
			// Select all or deselect all appears only when at least one file is checked. With 3 of
			// 10 checked it shows select all, with 10 of 10 deselect all, and with 0 neither.
			int count = fileAdapter.getCheckedFiles().size();
			if ( count > 0 ) {
				int totalCount = fileAdapter.getFiles().size();
				if ( count != totalCount ) {
					menu.add( 0, 12, 2, getString( R.string.select_all ) ).setIcon( R.drawable.menu_select_all );
				} else {
					menu.add( 0, 13, 2, getString( R.string.deselect_all ) ).setIcon( R.drawable.menu_deselect_all );
				}
			}
		}
		return super.onPrepareOptionsMenu( menu );
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Forwards onRefresh to the current load task whenever the activity stops.
		if ( backHandler != null ) {
			backHandler.onRefresh();
		}
	}
}
