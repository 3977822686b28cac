/*
 * Lists video files with sorting, format filtering, file operations and playback-loop settings.
 * onCreate restores the sort settings and scroll position from preferences, shows the loading
 * dialog and runs a VideoLoadTask on a new thread. When MediaScanner reports new stats, message 4
 * goes to the VideoHandler and a fresh load starts. The format filter is chosen in the dialog from
 * onSortTypeClick and applied by applyFilter. moveFile keeps the MediaStore row and any matching
 * favorite in step under the shared AppConstants.lock. onPrepareOptionsMenu rebuilds the
 * refresh/stop, select-all and loop entries each time outside pick mode.
 */
package com.mirovik.star.filemanager.gui;

import android.content.ContentValues;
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

/** Video File Manager Activity */
public class VideoActivity extends BaseActivity
    implements android.widget.AdapterView.OnItemClickListener, ScanProgressListener, RefreshListener
{

    /**
     * The query columns are MediaStore's row id and file path columns; the handler is bound to the
     * constructing thread.
     */
    public VideoActivity()
    {
        queryColumns = (new String[] {
            "_id", "_data"
        });
        logTag = "VideoActivity";
        loopPlaylist = false;
        handler = new VideoHandler(this);
    }

    /** Maps a video file's extension to its filter index; -1 for no file. */
    static int getVideoType(File file)
    {
        if (file == null)
            return -1;
        // The name is lower-cased, so case does not matter. The results follow the label order in
        // onSortTypeClick (1 mpeg/mp4, 2 3gp, 3 avi, 4 mov, 5 rmvb/rm, 6 other). For example,
        // "Clip.MP4" becomes "clip.mp4" and gives 1; a name with no known extension gives 6.
        String name = file.getName().toLowerCase();
        if (name.endsWith(".3gp"))
            return 2;
        if (name.endsWith(".mp4") || name.endsWith(".mpeg"))
            return 1;
        if (name.endsWith(".avi"))
            return 3;
        if (name.endsWith(".mov"))
            return 4;
        if (name.endsWith(".rmvb") || name.endsWith(".rm"))
            return 5;
        return 6;
    }

    private void toggleLoop()
    {
        // The new value is written with commit, which saves synchronously, under the key that
        // onCreate reads.
        loopPlaylist = !loopPlaylist;
        android.content.SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(AppConstants.cyclePlayerKey, loopPlaylist);
        editor.commit();
    }

    /** Shows only the videos of the chosen format, or all of them for index 0. */
    static void applyFilter(VideoActivity activity)
    {
        Statistics.getInstance(activity).reportEvent("Enter OnClick", "Filter");
        // checkedCount is the chosen dialog index. For a value other than 0, a new sorted list
        // holds only the entries whose getOrder equals it, and fileList itself is left unsorted.
        if (activity.checkedCount != 0)
        {
            List<FileInfo> list = new ArrayList<FileInfo>();
            for (FileInfo info : (List<FileInfo>) activity.fileList)
            {
                if (info.getOrder() == activity.checkedCount)
                    list.add(info);
            }
            Collections.sort(list, activity.fileComparator);
            activity.fileAdapter.setFiles(list);
            activity.listView.setAdapter(activity.fileAdapter);
            if (activity.fileAdapter.getCount() == 0)
            {
                activity.showFoundText();
                return;
            }
            activity.hideFoundText();
            return;
        }
        // Index 0 sorts fileList in place and shows all of it.
        Collections.sort(activity.fileList, activity.fileComparator);
        activity.fileAdapter.setFiles(activity.fileList);
        activity.listView.setAdapter(activity.fileAdapter);
        if (activity.fileAdapter.getCount() == 0)
            activity.showFoundText();
        else
            activity.hideFoundText();
    }

    @Override
    public final void onRefresh()
    {
        // This acts only while loading is shown: it is the loading dialog's back-key listener. It
        // signals the load task, closes the dialog and leaves the screen.
        if(loadingDialog != null && loadingDialog.isShowing())
        {
            if(backHandler != null)
                backHandler.onRefresh();
            loadingDialog.dismiss();
            onBackPressed();
        }
    }

    @Override
    public final void onStatsChanged(int foldersAdded, int filesAdded, int audioFilesAdded, int pictureFilesAdded, int movieFilesAdded, int appsAdded, int contactsAdded, int messagesAdded, int videoFilesAdded)
    {
        // The counts are ignored; any scanner report triggers message 4 and a new load thread. The
        // references to the previous task and thread are overwritten without waiting for them.
        HandlerUtil.sendEmptyMessage(handler, 4);
        backHandler = new VideoLoadTask(this);
        scanThread = new Thread(backHandler);
        scanThread.start();
    }

    /**
     * Totals and per-item updates from the scanner are not used by this screen.
     */
    @Override
    public final void onTotalsChanged(long totalFiles, long totalAudio, long totalImages, long totalVideo, long totalStorage, long contacts)
    {
    }

    @Override
    public final void onItemAdded(StorageStats storageData)
    {
    }

    @Override
    public final void onItemUpdated(LayoutSpacing storageData)
    {
    }

    @Override
    public final boolean moveFile(long fileId, String newPath, String oldPath)
    {
        boolean flag;
        // The lock is taken before the try block, and the finally block releases it on every
        // return, including the exception path.
        AppConstants.lock.lock();
        flag = true;
        try
        {
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("_data", newPath);
            // The row is updated by its _id; a count above 0 means a MediaStore row matched.
            int i = getContentResolver().update(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentvalues, (new StringBuilder("_id=")).append(fileId).toString(), null);
            if(i > 0)
            {
                fileDatabase.open();
                Cursor cursor = fileDatabase.findFavoritesByPath(oldPath);
                if(cursor != null)
                {
                    // The favorite path is rewritten only when exactly one favorite matches
                    // oldPath; zero or several matches leave favorites alone and still return
                    // true.
                    if(cursor.getCount() == 1)
                    {
                        cursor.moveToFirst();
                        long pathId = cursor.getLong(0);
                        fileDatabase.updateFavoritePath(pathId, newPath);
                    }
                    cursor.close();
                }
                fileDatabase.close();
            } else
            {
                // No MediaStore row changed, so favorites are not touched and false is returned.
                flag = false;
            }
        }
        catch(Exception exception)
        {
            Log.e(logTag, "Exception", exception);
            // Any exception is logged and reported as false; the finally block still unlocks.
            return false;
        }
        finally
        {
            AppConstants.lock.unlock();
        }
        return flag;
    }

    @Override
    public final void onReset()
    {
        hideKeyboard();
    }

    @Override
    public final void onFinished()
    {
        // Scan completion is passed to the handler as message 5.
        HandlerUtil.sendEmptyMessage(handler, 5);
    }

    @Override
    public final void onSortChanged()
    {
        // These keys are the ones onCreate reads back, so the sort choices and scroll position
        // survive a restart.
        android.content.SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("VideoSortId", sortOrder);
        editor.putInt("VideoSortType", sortType);
        editor.putInt("VideoPos", listView.getFirstVisiblePosition());
        editor.commit();
    }

    @Override
    protected final void onSortTypeClick()
    {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        // The array positions are the filter indexes that getVideoType returns; checkedCount marks
        // the current choice.
        String as[] = new String[7];
        as[0] = getString(R.string.all_format);
        as[1] = getString(R.string.mpeg);
        as[2] = getString(R.string.video3gp);
        as[3] = getString(R.string.avi);
        as[4] = getString(R.string.mov);
        as[5] = getString(R.string.rmvb);
        as[6] = getString(R.string.other);
        builder.setSingleChoiceItems(as, checkedCount, new VideoChoiceListener(this));
        builder.setTitle(R.string.choose_sort_type);
        if(!isFinishing())
            builder.show();
    }

    @Override
    protected final void refreshFileList()
    {
        if(fileAdapter.getCount() == 0)
            foundText.setVisibility(View.VISIBLE);
        else
            foundText.setVisibility(View.GONE);
        if(application.getAdapter() != null)
            application.getAdapter().setPaddingTop(fileList.size());
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch(v.getId())
        {
		case R.id.cutBarButton:
			// Code 1 is cut and 2 is copy, the same codes the context menu uses.
			startListPaste(1, true);
			break;
		case R.id.copyBarButton:
			startListPaste(2, true);
			break;
		default:
			break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        // Context item 5 (copy) maps to paste code 2 and item 6 (cut) to code 1. Ids 10 to 14 map
        // to compress types 1 to 5.
        case 5: // '\005'
            startPasteTask(2, true);
            break;

        case 6: // '\006'
            startPasteTask(1, true);
            break;

        case 10: // '\n'
            startCompress(1);
            break;

        case 11: // '\013'
            startCompress(2);
            break;

        case 12: // '\f'
            startCompress(3);
            break;

        case 13: // '\r'
            startCompress(4);
            break;

        case 14: // '\016'
            startCompress(5);
            break;

        case 17: // '\021'
            showRenameDialog();
            break;

        case 24: // '\030'
            postSelectedFile();
            break;

        case 25: // '\031'
            openParentFolder();
            break;

        default:
            break;
        }
        // The superclass runs for every item, handled here or not, so items such as delete (4) and
        // share (7) are handled there.
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.video);
        // These are the same keys and defaults (0) that onSortChanged writes.
        savedPosition = preferences.getInt("VideoPos", 0);
        sortType = preferences.getInt("VideoSortType", 0);
        sortOrder = preferences.getInt("VideoSortId", 0);
        fileComparator = new FileInfoComparator(sortType, sortOrder);
        loopPlaylist = preferences.getBoolean(AppConstants.cyclePlayerKey, false);
        fileAdapter.setGrouping(sortType, sortOrder, showLabels);
        // When another app asks for a file, the list hides checkboxes and drops the context menu,
        // and onItemClick returns the tapped file instead of opening it.
        if("android.intent.action.GET_CONTENT".equals(getIntent().getAction()) || "android.intent.action.PICK".equals(getIntent().getAction()))
        {
            readCropExtras();
            unusedFlag = true;
            pickMode = getIntent().getBooleanExtra("ExtraPickFromMain", false);
            fileAdapter.setShowCheckboxes(false);
            unregisterForContextMenu(listView);
        }
        fileSpinner.setSelection(sortType);
        listView.setOnItemClickListener(this);
        updateSortLabel();
        // Back in the loading dialog calls onRefresh.
        loadingDialog.setBackKeyListener(this);
        try
        {
            // A failure to show the dialog is ignored; loading starts either way.
            if(!isFinishing())
                loadingDialog.show();
        }
        catch(Exception exception) { }
        backHandler = new VideoLoadTask(this);
        scanThread = new Thread(backHandler);
        scanThread.start();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu appears only when the paste, bottom and save bars are all hidden and the
        // selection has a file.
        if(pasteBar.getVisibility() == View.GONE && bottomBar.getVisibility() == View.GONE && saveBar.getVisibility() == View.GONE)
            if(selectedFile != null)
            {
                if(selectedFile.getFile() != null)
                {
                    menu.setHeaderTitle(R.string.contextmenu);
                    menu.add(0, 24, 0, R.string.open);
                    menu.add(0, 25, 0, R.string.enter_the_directory);
                    menu.add(0, 4, 0, R.string.delete);
                    menu.add(0, 6, 0, R.string.cut);
                    menu.add(0, 5, 0, R.string.copy);
                    menu.add(0, 17, 0, R.string.rename);
                    menu.add(0, 7, 0, R.string.share);
                    menu.add(0, 23, 0, R.string.send_with_youni);
                    menu.add(0, 1, 0, R.string.collection);
                    menu.add(0, 3, 0, R.string.property);
                    menu.add(0, 2, 0, R.string.cancel);
                }
            }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Id 4 is the same refresh id that onPrepareOptionsMenu removes and adds again.
        MenuItem menuitem = menu.add(0, 4, 1, (new StringBuilder(String.valueOf(getString(R.string.refresh)))).append(getString(R.string.video)).toString());
        menuitem.setIcon(R.drawable.refresh_icon);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int pos, long id)
    {
        hideKeyboard();
        selectedFile = (FileInfo)fileAdapter.getItem(pos);
        // Only regular files react; a tap on a directory only records the selection.
        if(selectedFile != null && selectedFile.getFile().isFile())
        {
            if(!unusedFlag)
                postSelectedFile();
            else
                returnFileResult(selectedFile.getFile());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Key code 4 is KEYCODE_BACK. The first back press with the selection bar open only closes
        // the bar and clears checks, returning true so nothing else happens. Otherwise a running
        // scan is detached and cancelled before the default handling.
        if(keyCode == 4)
        {
            unusedFlag = false;
            if(bottomBar.getVisibility() == View.VISIBLE)
            {
                scrollLeftImage.setVisibility(View.GONE);
                scrollRightImage.setVisibility(View.GONE);
                fileAdapter.deselectAll();
                listLayoutParams.bottomMargin = 0;
                listView.setLayoutParams(listLayoutParams);
                bottomBar.setVisibility(View.GONE);
                return true;
            }
            if(MediaScanner.getInstance(this).isRunning())
            {
                MediaScanner.getInstance(this).setCallback(null, false);
                MediaScanner.getInstance(this).cancel();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        switch(menuItem.getItemId())
        {
        case 4: // '\004'
            // Refresh does nothing while a scan is running. Otherwise this activity is registered
            // with the scanner, which is then stopped and restarted.
            if(!MediaScanner.getInstance(getBaseContext()).isRunning())
            {
                Toast.makeText(this, R.string.indexing_files_please_wait, Toast.LENGTH_SHORT).show();
                loadProgressBar.setVisibility(View.VISIBLE);
                MediaScanner.getInstance(this).setCallback(this, false);
                MediaScanner.getInstance(getBaseContext()).stop();
                MediaScanner.getInstance(getBaseContext()).start();
            }
            break;

        case 7: // '\007'
            // Id 7 is the stop entry, shown only while a scan runs.
            loadProgressBar.setVisibility(View.GONE);
            if(MediaScanner.getInstance(this).isRunning())
            {
                MediaScanner.getInstance(this).setCallback(null, false);
                MediaScanner.getInstance(this).cancel();
            }
            break;

        case 12: // '\f'
            fileAdapter.selectAll();
            onToggle(true);
            break;

        case 13: // '\r'
            fileAdapter.deselectAll();
            onToggle(false);
            break;

        case 14: // '\016'
            // Entry 14 is offered while looping, so toggling switches to single playback; entry 15
            // does the reverse.
            toggleLoop();
            Toast.makeText(this, R.string.set_to_single_playback, Toast.LENGTH_SHORT).show();
            break;

        case 15: // '\017'
            toggleLoop();
            Toast.makeText(this, R.string.set_to_loop_playlist, Toast.LENGTH_SHORT).show();
            break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // In pick mode the menu is left as the superclass builds it.
        if(!unusedFlag)
        {
            // Removing both ids first leaves exactly one of stop (7, scan running) or refresh (4,
            // idle).
            menu.removeItem(4);
            menu.removeItem(7);
            if(MediaScanner.getInstance(this).isRunning())
            {
                MenuItem menuitem = menu.add(0, 7, 1, getString(R.string.stop));
                menuitem.setIcon(R.drawable.stop_icon);
            } else
            {
                MenuItem menuitem1 = menu.add(0, 4, 1, getString(R.string.refresh));
                menuitem1.setIcon(R.drawable.refresh_icon);
            }
            menu.removeItem(12);
            menu.removeItem(13);
            int numSelected = fileAdapter.getCheckedFiles().size();
            // Nothing checked gets neither entry. Select all is offered until every item is checked.
            if(numSelected > 0)
                if(numSelected != fileAdapter.getFiles().size())
                {
                    MenuItem menuitem3 = menu.add(0, 12, 2, getString(R.string.select_all));
                    menuitem3.setIcon(R.drawable.menu_select_all);
                } else
                {
                    MenuItem menuitem4 = menu.add(0, 13, 2, getString(R.string.deselect_all));
                    menuitem4.setIcon(R.drawable.menu_deselect_all);
                }
            menu.removeItem(15);
            menu.removeItem(14);
            // The loop entry offers the opposite of the current setting.
            if(loopPlaylist)
            {
                MenuItem menuitem5 = menu.add(0, 14, 3, getString(R.string.not_loop_playlist));
                menuitem5.setIcon(R.drawable.menu_single_play_all);
            } else
            {
                MenuItem menuitem6 = menu.add(0, 15, 3, getString(R.string.loop_playlist));
                menuitem6.setIcon(R.drawable.menu_continuous_all);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Signals the current load task the same way a cancelled loading dialog does.
        if(backHandler != null)
            backHandler.onRefresh();
    }

    String queryColumns[];
    private Thread scanThread;
    private final String logTag;
    /**
     * Persisted under AppConstants.cyclePlayerKey by toggleLoop.
     */
    private boolean loopPlaylist;
    Handler handler;
    int pendingPosition;
    int count;
}
