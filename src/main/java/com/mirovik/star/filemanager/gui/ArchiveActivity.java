/*
 * Lists the archive files on storage, filtered by archive kind and sorted by a persisted
 * comparator. onCreate restores sort settings and scroll position, shows the loading dialog and
 * starts an ArchiveListLoadTask on its own thread. When a MediaScanner run ends, onStatsChanged
 * starts a fresh task. Results reach the UI through the activity's handler, and most toolbars,
 * menus and file operations come from BaseActivity. In GET_CONTENT or PICK mode, a tap returns the
 * file to the caller instead of opening it.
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
import com.mirovik.star.filemanager.task.MediaScanner;
import com.mirovik.star.filemanager.task.RefreshListener;
import com.mirovik.star.filemanager.task.ScanProgressListener;
import com.mirovik.star.filemanager.analytics.Statistics;
import com.mirovik.star.filemanager.ui.BaseActivity;
import com.mirovik.star.filemanager.util.HandlerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArchiveActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        ScanProgressListener, RefreshListener {
    private final String logTag = "ArchiveActivity";
    /**
     * Holds the thread running the current loader task; onCreate and onStatsChanged each replace
     * it with a newly started one.
     */
    private Thread loaderThread;
    Handler handler = new ArchiveHandler(this);
    int savedPosition;
    int count;
    
    /**
     * Maps a file name to an archive kind by its lower-cased suffix: -1 for null, 0 for an unknown
     * suffix, and 1 to 7 for zip, tar, jar, rar, gz, bz2 and 7z. These codes match the positions
     * of the choices in onSortTypeClick. Only the last suffix counts, so "backup.TAR.GZ" becomes
     * "backup.tar.gz" and yields 5.
     */
    static int detectArchiveType(File file) {
        int type = -1;
        if (file != null) {
            type = 0;
            String name = file.getName().toLowerCase();
            if (name.endsWith(".tar")) {
                type = 2;
            } else if (name.endsWith(".jar")) {
                type = 3;
            } else if (name.endsWith(".zip")) {
                type = 1;
            } else if (name.endsWith(".gz")) {
                type = 5;
            } else if (name.endsWith(".bz2")) {
                type = 6;
            } else if (name.endsWith(".7z")) {
                type = 7;
            } else if (name.endsWith(".rar")) {
                type = 4;
            }
        }
        return type;
    }
    
    // Shows only the archives of the chosen type, or all of them when no type is chosen.
    void applyTypeFilter() {
        Statistics.getInstance(this).reportEvent("Enter OnClick", "Filter");
        // A checkedCount of 0 is the "all formats" choice. Any other value keeps only the entries
        // whose order equals it; for example, 4 keeps the entries whose order matches the rar
        // code.
        if (checkedCount != 0) {
            List<FileInfo> filtered = new ArrayList<>();
            for (FileInfo info : (List<FileInfo>) fileList) {
                if (info.getOrder() == checkedCount) {
                    filtered.add(info);
                }
            }
            // The filtered branch sorts and shows a new list and leaves fileList untouched, so a
            // later choice of "all formats" still has every entry.
            Collections.sort(filtered, fileComparator);
            fileAdapter.setFiles(filtered);
            listView.setAdapter(fileAdapter);
            // The not-found text is shown only for an empty result, and the early return keeps the
            // unfiltered branch below from overwriting the adapter.
            if (fileAdapter.getCount() == 0) {
                showFoundText();
                return;
            }
            hideFoundText();
            return;
        }
        Collections.sort(fileList, fileComparator);
        fileAdapter.setFiles(fileList);
        listView.setAdapter(fileAdapter);
        if (fileAdapter.getCount() == 0) {
            showFoundText();
        } else {
            hideFoundText();
        }
    }
    
    @Override
    public final void onRefresh() {
        // onCreate registers this activity as the loading dialog's back-key listener. Back
        // therefore first tells the running loader task to stop, then closes the dialog and leaves
        // the screen, but only while the dialog is up and the activity is not already finishing.
        if (backHandler != null) {
            backHandler.onRefresh();
        }
        if ((loadingDialog != null) && loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.dismiss();
            onBackPressed();
        }
    }
    
    @Override
    public final void onStatsChanged(int docCount, int apkCount, int archiveCount,
            int imageCount, int videoCount, int audioCount, int miscCount, int dirCount,
            int otherCount) {
        // The per-category counts are not used here. A finished scan only posts message 5 and
        // starts a new loader on a fresh thread, so the list is rebuilt from the updated index.
        HandlerUtil.sendEmptyMessage(handler, 5);
        backHandler = new ArchiveListLoadTask(this);
        loaderThread = new Thread(backHandler);
        loaderThread.start();
    }
    
    @Override
    public final void onTotalsChanged(long l1, long l2, long l3, long l4, long l5, long l6) {
    }
    
    @Override
    public final void onItemAdded(StorageStats fileInfo) {
    }
    
    @Override
    public final void onItemUpdated(LayoutSpacing fileInfo) {
    }
    
    @Override
    public final boolean moveFile(long fileId, String oldPath, String newPath) {
        // Stays false unless updateArchiverPath reports a positive result. An exception is logged
        // and also gives false.
        boolean result = false;
        try {
            // The shared lock serialises database access with other users of AppConstants.lock;
            // the finally block releases it on every path, including exceptions.
            AppConstants.lock.lock();
            fileDatabase.open();
            int episodeId = fileDatabase.updateArchiverPath(fileId, oldPath, detectArchiveType(new File(oldPath)));
            if (episodeId > 0) {
                Cursor cursor = fileDatabase.findFavoritesByPath(newPath);
                // The favourite record is updated only when exactly one row matches newPath; zero
                // or several matches leave favourites unchanged.
                if ((cursor != null) && (cursor.getCount() == 1)) {
                    cursor.moveToFirst();
                    long newFileId = cursor.getLong(0);
                    fileDatabase.updateFavoritePath(newFileId, oldPath);
                    cursor.close();
                }
            }
            fileDatabase.close();
            if (episodeId > 0) {
                result = true;
            }
        } catch (Exception e) {
            Log.e(logTag, "Exception", e);
        } finally {
            AppConstants.lock.unlock();
        }
        return result;
    }
    
    @Override
    public final void onReset() {
        hideKeyboard();
    }
    
    @Override
    public final void onFinished() {
        HandlerUtil.sendEmptyMessage(handler, 6);
    }
    
    @Override
    public final void onSortChanged() {
        // Saves the sort id, sort type and first visible row under the same keys that onCreate
        // reads, so the next visit restores both the order and the scroll position; commit writes
        // synchronously.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("ArchiveSortId", sortOrder);
        editor.putInt("ArchiveSortType", sortType);
        editor.putInt("ArchivePos", listView.getFirstVisiblePosition());
        editor.commit();
    }
    
    @Override
    protected final void onSortTypeClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The eight entries are in the same order as the codes from detectArchiveType, with "all
        // formats" at 0, and checkedCount marks the current choice.
        builder.setSingleChoiceItems(new String[] {
                getString(R.string.all_format), getString(R.string.zip),
                getString(R.string.tar), getString(R.string.jar), getString(R.string.rar),
                getString(R.string.gz), getString(R.string.bz2), getString(R.string.sevenzip)
        }, checkedCount, new ArchiveChoiceListener(this));
        builder.setTitle(R.string.choose_sort_type);
        // A dialog shown on an activity that is finishing can throw, so it is skipped then.
        if (!isFinishing()) {
            builder.show();
        }
    }
    
    @Override
    protected final void refreshFileList() {
        if (fileAdapter.getCount() == 0) {
            foundText.setVisibility(View.VISIBLE);
        } else {
            foundText.setVisibility(View.GONE);
        }
        // Passes the current row count to the adapter held by FileManagerApplication, when one is
        // set.
        if (FileManagerApplication.getAdapter() != null) {
            FileManagerApplication.getAdapter().setRight(fileAdapter.getCount());
        }
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.copyBarButton:
                // Mode 2 is copy and mode 1 is cut, the same codes the context menu items 5 and 6
                // use below.
                startListPaste(2, true);
                break;
            case R.id.cutBarButton:
                startListPaste(1, true);
                break;
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Ids 10 to 14 map to compression modes 1 to 5. Every id, handled here or not, is also
        // passed to the base class; delete, share, favourites, properties and cancel get no case
        // here.
        switch (item.getItemId()) {
            case 5:
                startPasteTask(2, true);
                break;
            case 6:
                startPasteTask(1, true);
                break;
            case 8:
                startExtract();
                break;
            case 10:
                startCompress(1);
                break;
            case 11:
                startCompress(2);
                break;
            case 12:
                startCompress(3);
                break;
            case 13:
                startCompress(4);
                break;
            case 14:
                startCompress(5);
                break;
            case 17:
                showRenameDialog();
                break;
            case 24:
                postSelectedFile();
                break;
            case 25:
                openParentFolder();
                break;
        }
        return super.onContextItemSelected(item);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.archive);
        savedPosition = preferences.getInt("ArchivePos", 0);
        sortType = preferences.getInt("ArchiveSortType", 0);
        sortOrder = preferences.getInt("ArchiveSortId", 0);
        fileComparator = new FileInfoComparator(sortType, sortOrder);
        // A GET_CONTENT or PICK intent switches to pick mode. Checkboxes are hidden and the
        // context menu is removed, so a tap can only return a file to the caller.
        if ("android.intent.action.GET_CONTENT".equals(getIntent().getAction())
                || "android.intent.action.PICK".equals(getIntent().getAction())) {
            readCropExtras();
            unusedFlag = true;
            pickMode = getIntent().getBooleanExtra("ExtraPickFromMain", false);
            fileAdapter.setShowCheckboxes(false);
            unregisterForContextMenu(listView);
        }
        fileAdapter.setGrouping(sortType, sortOrder, showLabels);
        updateSortLabel();
        listView.setAdapter(fileAdapter);
        listView.setOnItemClickListener(this);
        fileSpinner.setSelection(sortType);
        loadingDialog.setBackKeyListener(this);
        // show() is guarded and its exceptions ignored so that a failed dialog does not stop the
        // loader from starting below.
        try {
            if (!isFinishing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
        }
        backHandler = new ArchiveListLoadTask(this);
        loaderThread = new Thread(backHandler);
        loaderThread.start();
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The file menu appears only while the paste, bottom and save bars are all hidden, and
        // only for a tapped entry that has a file.
        if ((pasteBar.getVisibility() == View.GONE) && (bottomBar.getVisibility() == View.GONE)
                && (saveBar.getVisibility() == View.GONE)) {
            if ((selectedFile != null) && (selectedFile.getFile() != null)) {
                menu.setHeaderTitle(R.string.contextmenu);
                menu.add(0, 24, 0, R.string.open);
                menu.add(0, 25, 0, R.string.enter_the_directory);
                // Extract is offered only for files isArchiveFile accepts. Delete, share,
                // favourites, properties and cancel are added here but handled by the base class.
                if (isArchiveFile(selectedFile.getFile())) {
                    menu.add(0, 8, 0, R.string.extract);
                }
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // This refresh item gets replaced in onPrepareOptionsMenu, outside pick mode, by a plain
        // refresh or stop item that follows the scanner state.
        MenuItem item = menu
                .add(
                        0,
                        4,
                        1,
                        new StringBuilder(String.valueOf(getString(R.string.refresh)))
                                .append(getString(R.string.archive)).toString());
        item.setIcon(R.drawable.refresh_icon);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        hideKeyboard();
        selectedFile = (FileInfo)fileAdapter.getItem(position);
        // Directories and null rows are ignored. In pick mode the file goes straight back to the
        // caller. Orders 1 to 3, the codes detectArchiveType gives .zip, .tar and .jar, are posted
        // to this activity's handler, and every other file goes to messageHandler.
        if ((selectedFile != null) && selectedFile.getFile().isFile()) {
            if (unusedFlag) {
                returnFileResult(selectedFile.getFile());
            } else if ((selectedFile.getOrder() == 1) || (selectedFile.getOrder() == 2)
                    || (selectedFile.getOrder() == 3)) {
                HandlerUtil.sendMessageWithObj(handler, 1, selectedFile.getFile());
            } else {
                HandlerUtil.sendMessageWithObj(messageHandler, 1, selectedFile.getFile());
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            unusedFlag = false;
            // While the bottom selection bar is up, back only leaves selection mode: it clears the
            // checks, removes the list's bottom margin and consumes the key.
            if (bottomBar.getVisibility() == View.VISIBLE) {
                scrollLeftImage.setVisibility(View.GONE);
                scrollRightImage.setVisibility(View.GONE);
                fileAdapter.deselectAll();
                listLayoutParams.bottomMargin = 0;
                listView.setLayoutParams(listLayoutParams);
                bottomBar.setVisibility(View.GONE);
                return true;
            }
            // The callback is detached before cancelling so the scanner no longer reports to this
            // activity.
            if (MediaScanner.getInstance(ArchiveActivity.this).isRunning()) {
                MediaScanner.getInstance(ArchiveActivity.this).setCallback(null, false);
                MediaScanner.getInstance(ArchiveActivity.this).cancel();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 4:
                // A refresh is ignored while a scan is already running. Otherwise it shows
                // progress, registers this activity as the callback so onStatsChanged and
                // onFinished fire, then stops and starts the scanner.
                if (!MediaScanner.getInstance(getBaseContext()).isRunning()) {
                    Toast.makeText(this, R.string.indexing_files_please_wait, Toast.LENGTH_SHORT).show();
                    loadProgressBar.setVisibility(View.VISIBLE);
                    MediaScanner.getInstance(this).setCallback(this, false);
                    MediaScanner.getInstance(getBaseContext()).stop();
                    MediaScanner.getInstance(getBaseContext()).start();
                }
                break;
            case 7:
                loadProgressBar.setVisibility(View.GONE);
                if (MediaScanner.getInstance(this).isRunning()) {
                    MediaScanner.getInstance(this).setCallback(null, false);
                    MediaScanner.getInstance(this).cancel();
                }
                break;
            case 12:
                fileAdapter.selectAll();
                onToggle(true);
                break;
            case 13:
                fileAdapter.deselectAll();
                onToggle(false);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Outside pick mode, items 4 and 7 are rebuilt each time the menu opens so exactly one of
        // refresh or stop appears. For example, with 3 of 5 files checked the menu offers select
        // all, with 5 of 5 it offers deselect all, and with none it offers neither.
        if (!unusedFlag) {
            menu.removeItem(4);
            menu.removeItem(7);
            if (MediaScanner.getInstance(this).isRunning()) {
                MenuItem item = menu.add(0, 7, 1, getString(R.string.stop));
                item.setIcon(R.drawable.stop_icon);
            } else {
                MenuItem item = menu.add(0, 4, 1, getString(R.string.refresh));
                item.setIcon(R.drawable.refresh_icon);
            }
            menu.removeItem(12);
            menu.removeItem(13);
            int selected = fileAdapter.getCheckedFiles().size();
            if (selected > 0) {
                if (selected != fileAdapter.getFiles().size()) {
                    MenuItem item = menu.add(0, 12, 2, getString(R.string.select_all));
                    item.setIcon(R.drawable.menu_select_all);
                } else {
                    MenuItem item = menu.add(0, 13, 2, getString(R.string.deselect_all));
                    item.setIcon(R.drawable.menu_deselect_all);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen tells the running loader task to stop.
        if (backHandler != null) {
            backHandler.onRefresh();
        }
    }
}
