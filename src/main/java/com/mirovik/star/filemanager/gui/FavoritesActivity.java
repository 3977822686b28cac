package com.mirovik.star.filemanager.gui;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.mirovik.star.filemanager.AppConstants;
import com.mirovik.star.filemanager.FileManagerActivity;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.task.RefreshListener;
import com.mirovik.star.filemanager.ui.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The favourite files and folders of the favorites table. FavoritesLoader reads them on its own
 * thread and drops the rows whose file is gone. A folder opens in the files tab of
 * FileManagerActivity, which comes back here when Back reaches that folder again.
 */
public class FavoritesActivity extends BaseActivity implements AdapterView.OnItemClickListener, RefreshListener {
    Handler listHandler = new FavoritesHandler(this);
    int count;

    /**
     * Loads the favorites again with no type filter, since the filter is applied to a loaded list.
     */
    final void refreshFavorites() {
        checkedCount = 0;
        if (!isFinishing()) {
            loadingDialog.show();
        }
        backHandler = new FavoritesLoader(this);
        new Thread(backHandler).start();
    }

    /**
     * Shows the loaded favorites of the chosen type: 0 all, 1 files, 2 folders.
     */
    final void reloadFavorites() {
        List<FileInfo> list = new ArrayList<FileInfo>();
        for (FileInfo info : (List<FileInfo>) fileList) {
            if (checkedCount == 0 || info.getOrder() == checkedCount) {
                list.add(info);
            }
        }
        Collections.sort(list, fileComparator);
        fileAdapter.updateFiles(list);
        refreshFileList();
    }

    /**
     * Removes the long-pressed favorite; its table id is kept in the modified field.
     */
    final void confirmAction() {
        try {
            AppConstants.lock.lock();
            fileDatabase.open();
            fileDatabase.deleteFavorite(selectedFile.getModified());
            Cursor cursor = fileDatabase.queryFavorites();
            fileDatabase.setFavoritesCount(cursor.getCount());
            cursor.close();
            fileDatabase.close();
        } finally {
            AppConstants.lock.unlock();
        }
        refreshFavorites();
    }

    @Override
    protected final void refreshFileList() {
        if (fileAdapter.getCount() == 0) {
            showFoundText();
        } else {
            hideFoundText();
        }
    }

    /**
     * No rename is offered on this screen.
     */
    @Override
    public final boolean moveFile(long id, String newPath, String oldPath) {
        return false;
    }

    @Override
    public final void onReset() {
        hideKeyboard();
    }

    @Override
    public final void onRefresh() {
        if (backHandler != null) {
            backHandler.onRefresh();
        }
        if (loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected final void onSortTypeClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(new String[]{getString(R.string.all), getString(R.string.file),
                getString(R.string.directory)}, checkedCount, new FavoritesFilterClickListener(this));
        builder.setTitle(R.string.choose_sort_type);
        if (!isFinishing()) {
            builder.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.favorites);
        if (Intent.ACTION_PICK.equals(getIntent().getAction())) {
            readCropExtras();
            unusedFlag = true;
            pickMode = getIntent().getBooleanExtra("ExtraPickFromMain", false);
            fileAdapter.setShowCheckboxes(false);
            unregisterForContextMenu(listView);
        }
        fileSpinner.setSelection(sortType);
        updateSortLabel();
        listView.setAdapter(fileAdapter);
        listView.setOnItemClickListener(this);
        loadingDialog.setBackKeyListener(this);
        refreshFavorites();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (bottomBar.getVisibility() == View.GONE && selectedFile != null && selectedFile.getFile() != null) {
            menu.setHeaderTitle(R.string.contextmenu);
            menu.add(0, 24, 0, R.string.open);
            menu.add(0, 26, 0, R.string.remove_from_favorites);
            menu.add(0, 7, 0, R.string.share);
            menu.add(0, 3, 0, R.string.property);
            menu.add(0, 2, 0, R.string.cancel);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == 24) {
            openFavorite(selectedFile);
        } else if (item.getItemId() == 26) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.remove_from_favorites);
            builder.setMessage(selectedFile.getFile().getAbsolutePath());
            builder.setPositiveButton(R.string.ok, new FavoritesConfirmClickListener(this));
            builder.setNegativeButton(R.string.cancel, new FavoritesCancelClickListener(this));
            if (!isFinishing()) {
                builder.show();
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 4, 0, R.string.refresh).setIcon(R.drawable.refresh_icon);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 4) {
            refreshFavorites();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        hideKeyboard();
        selectedFile = (FileInfo) fileAdapter.getItem(position);
        openFavorite(selectedFile);
    }

    /**
     * A folder goes to the files tab, a file to its viewer or, when picking, back to the caller. A
     * favorite whose file has gone since the load offers to refresh the list.
     */
    private void openFavorite(FileInfo info) {
        File file = info.getFile();
        if (!file.exists()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.the_file_no_longer_exists);
            builder.setPositiveButton(R.string.refresh, new FavoritesRefreshClickListener(this));
            builder.setNegativeButton(R.string.cancel, new FavoritesDismissClickListener(this));
            if (!isFinishing()) {
                builder.show();
            }
        } else if (file.isDirectory()) {
            Intent intent = new Intent(this, FileManagerActivity.class);
            intent.putExtra("ExtraFavorites", true);
            intent.setData(Uri.fromFile(file));
            startActivity(intent);
        } else if (unusedFlag) {
            returnFileResult(file);
        } else {
            postSelectedFile();
        }
    }
}
