/*
 * Shows one folder at a time as a list, and lets the user open, rename, copy, cut, paste, compress
 * and extract files, create folders and pick a file for another app. loadFolder reads the disk
 * into tempList (every entry) and fileList (the entries that pass the type filter), sorts both and
 * hands the result to the adapter; applyTypeFilter later rebuilds the view from tempList alone.
 * Compress, extract, paste and rename work runs on new threads, and the listener callbacks forward
 * their progress to handler as numbered messages. onCreate chooses a launch mode from the intent
 * extras, and the visible bar and actionMode decide what the save, paste and back keys do.
 * folderHistory and the path and position saved in onStop let navigateUp and the next onCreate
 * restore where the list was scrolled.
 */
package com.mirovik.star.filemanager.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mirovik.star.filemanager.AppConstants;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.adapter.FileInfoComparator;
import com.mirovik.star.filemanager.analytics.Statistics;
import com.mirovik.star.filemanager.analytics.PadChecker;
import com.mirovik.star.filemanager.compress.Bzip2CompressThread;
import com.mirovik.star.filemanager.compress.CompressListener;
import com.mirovik.star.filemanager.compress.CompressTask;
import com.mirovik.star.filemanager.compress.GzipCompressThread;
import com.mirovik.star.filemanager.compress.JarCompressThread;
import com.mirovik.star.filemanager.compress.TarCompressThread;
import com.mirovik.star.filemanager.compress.ZipCompressThread;
import com.mirovik.star.filemanager.extract.Bzip2ExtractThread;
import com.mirovik.star.filemanager.extract.ExtractListener;
import com.mirovik.star.filemanager.extract.ExtractTask;
import com.mirovik.star.filemanager.extract.GzipExtractThread;
import com.mirovik.star.filemanager.extract.JarExtractThread;
import com.mirovik.star.filemanager.extract.TarExtractThread;
import com.mirovik.star.filemanager.extract.ZipExtractThread;
import com.mirovik.star.filemanager.task.FileTransferTask;
import com.mirovik.star.filemanager.task.PathEntry;
import com.mirovik.star.filemanager.task.PathEntryStack;
import com.mirovik.star.filemanager.task.PathUpdateTask;
import com.mirovik.star.filemanager.task.ValueCallback;
import com.mirovik.star.filemanager.ui.BackAwareDialog;
import com.mirovik.star.filemanager.ui.BaseActivity;
import com.mirovik.star.filemanager.util.FileUtil;
import com.mirovik.star.filemanager.util.HandlerUtil;
import com.mirovik.star.filemanager.util.StorageUtils;
import com.mirovik.star.filemanager.util.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilesBrowserActivity extends BaseActivity implements AdapterView.OnItemClickListener, CompressListener, ValueCallback, ExtractListener {
    /**
     * Extraction state: extractTask is built by the save button when actionMode is 1. It is also
     * the back-key listener of extractDialog, and it gets onRefresh when that dialog is closed or
     * back is pressed.
     */
    private Thread extractThread;
    private ExtractTask extractTask;
    BackAwareDialog extractDialog;
    private View extractView;
    private Button closeExtractButton;
    TextView extractText;

    /**
     * Compression state: startOperation builds compressTask from operationType and runs it on
     * compressThread. compressDialog shows its progress and sends back-key presses to the task.
     */
    private Thread compressThread;
    private CompressTask compressTask;
    BackAwareDialog compressDialog;
    private View compressView;
    private Button closeCompressButton;
    TextView compressText;

    /**
     * The new-folder dialog and its views are built again each time options item 5 is chosen.
     * Until then newFolderEditText is null.
     */
    private Dialog newFolderDialog;
    private View newFolderView;
    private EditText newFolderEditText;
    private Button newFolderOkButton;
    private Button newFolderCancelButton;


    /**
     * True only when the activity was started with ACTION_GET_CONTENT or ACTION_PICK. Tapping a
     * file then returns it as the result. The context menu and the new-folder item are not
     * offered, and back cancels the activity.
     */
    private boolean pickMode2;
    /**
     * Registered in onCreate for media mount, removal and eject broadcasts, and unregistered in
     * onDestroy.
     */
    private MediaMountReceiver mediaReceiver;
    private IntentFilter mediaFilter;

    /**
     * Launch flags read from the intent in onCreate. When one is set, a back press that reaches
     * the end of onKeyDown returns false instead of moving up a folder.
     */
    private boolean pasteExtra;
    private boolean compressExtra;
    private boolean extractExtra;

    /**
     * Paste state: the paste button builds pasteTask from copyList and pasteType, shows
     * pasteDialog and starts pasteThread. closePasteButton dismisses the dialog and reloads the
     * folder.
     */
    private Thread pasteThread;
    private FileTransferTask pasteTask;
    BackAwareDialog pasteDialog;
    private View pasteView;
    private Button closePasteButton;
    TextView pasteText;

    /**
     * favoritesPath holds the folder from the intent data in favorites mode. Pressing back at that
     * folder, or at rootPath, opens FavoritesActivity instead of moving up.
     */
    private boolean favoritesMode;
    private String favoritesPath;

    /**
     * Read only in the last launch branch of onCreate, and checked in onKeyDown.
     */
    private boolean openFileExtra;

    /**
     * Mirrors the scrollToTop argument of the last loadFolder call, which is also what decides
     * whether a back entry heads the list.
     */
    boolean inSubfolder;

    /**
     * onItemClick pushes the current path and the first visible row before it enters a subfolder.
     * navigateUp pops one entry to get the row to scroll back to.
     */
    private PathEntryStack folderHistory;
    /**
     * A subfolder whose absolute path equals this value gets the sdcard icon instead of the folder
     * icon.
     */
    private final String sdcardPath = "/sdcard";
    private Thread loadThread;
    private Runnable loadTask;
    /**
     * Static, so every instance shares it. onCreate overwrites it with rootDirectory. At this path
     * the list has no back entry and back is not treated as a move up.
     */
    static String rootPath = "/";
    /**
     * The folder on screen. Callers set it before calling loadFolder, which never changes it.
     * onStop saves it and onCreate reads it back.
     */
    String currentPath = "/";

    /**
     * The archive that the save button extracts in actionMode 1. It is set from the context menu
     * or the ExtraFile extra and cleared by clearSelection.
     */
    private FileInfo actionFile;
    /**
     * Chooses the archive format in startOperation: 1 zip, 2 jar, 3 tar, 4 bzip2, 5 gzip. Any
     * other value matches none of them.
     */
    int operationType = 0;
    /**
     * 1 means the save button extracts actionFile and 2 means it compresses compressList. Back at
     * rootPath with the save bar showing sets it to 0.
     */
    private int actionMode;

    /**
     * Receives the messages that the worker-thread callbacks below send, so their results are
     * handled by this handler rather than on the worker thread.
     */
    Handler handler = new FilesBrowserHandler(this);


    public FilesBrowserActivity() {
        super();
    }


    /**
     * Moves to the parent of currentPath and reloads synchronously. For example "/sdcard/Music"
     * becomes "/sdcard". At the filesystem root getParentFile returns null, so nothing changes.
     * The history entry is popped whatever path it holds, and an empty stack gives row 0.
     */
    private void navigateUp() {
        if (!Strings.isEmpty(currentPath)) {
            File oldPathFile = new File(currentPath);
            File upFile = oldPathFile.getParentFile();

            if (upFile != null) {
                currentPath = upFile.getAbsolutePath();
                selectedFile = new FileInfo(new File(currentPath), R.drawable.icon_folder);
                PathEntry pe = folderHistory.pop();
                int position = pe != null ? pe.getSize() : 0;
                // When the parent is rootPath the reload adds no back entry. Any other parent gets
                // one.
                if (rootPath.equals(currentPath)) {
                    loadFolder(upFile, true, false);
                } else {
                    loadFolder(upFile, true, true);
                }
                // Scrolls only after loadFolder has returned, so the adapter already holds the new
                // entries.
                scrollToPosition(position);
            }
        }
    }

    /**
     * Reloads the shown folder from disk. At rootPath there is no back entry, and everywhere else
     * there is one.
     */
    private void reloadFolder() {
        if (rootPath.equals(currentPath)) {
            loadFolder(new File(currentPath), true, false);
        } else {
            loadFolder(new File(currentPath), true, true);
        }
    }

    /**
     * Reads the name typed in the new-folder dialog and creates the folder directly under
     * currentPath. An empty name or one with illegal characters only shows a toast, and the typed
     * text stays in the field.
     */
    private void createFolder() {
        String filename = newFolderEditText.getText().toString();

        if (Strings.isEmpty(filename)) {
            Toast.makeText(this, R.string.folder_name_is_empty, Toast.LENGTH_SHORT).show();
        } else if (StorageUtils.hasIllegalChars(filename)) {
            Toast.makeText(this, R.string.file_name_with_illegal_characters, Toast.LENGTH_SHORT).show();
        } else {
            newFolderEditText.setText("");
            // For example currentPath "/sdcard" and the name "Docs" give "/sdcard/Docs".
            String newDirectory = currentPath + "/" + filename;
            File newDir = new File(newDirectory);

            if (newDir.exists()) {
                Toast.makeText(this, R.string.folder_already_exists, Toast.LENGTH_SHORT).show();
            } else {
                // mkdir creates a single level and returns false instead of throwing. selectedFile
                // is the folder loadFolder last showed, so the system-directory message appears
                // when that folder is not writable.
                if (newDir.mkdir()) {
                    Toast.makeText(this, R.string.create_a_folder_successfully, Toast.LENGTH_SHORT).show();
                    // Success reloads the folder so the new folder appears in the sorted list.
                    reloadFolder();
                } else if (selectedFile != null && selectedFile.getFile() != null && !selectedFile.getFile().canWrite()) {
                    Toast.makeText(this, R.string.can_not_create_a_new_folder_in_the_system_directory, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.create_a_folder_fails, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Ends a compress or extract selection: it empties both selection lists, hides the save bar
     * and gives the list back its full height. Setting checkedCount to 0 also returns the type
     * filter to showing everything for the next load.
     */
    final void clearSelection() {
        compressList.clear();
        copyList.clear();
        fileAdapter.deselectAll();
        checkedCount = 0;
        actionFile = null;
        fileAdapter.setShowCheckboxes(true);
        // The bars set this margin to 50 when shown, and it goes back to 0 here so the list fills
        // the space again.
        listLayoutParams.bottomMargin = 0;
        listView.setLayoutParams(listLayoutParams);
        saveBar.setVisibility(View.GONE);
    }

    /**
     * Ends a paste: copyList is emptied if present, and a running paste task gets onRefresh before
     * the paste bar is hidden.
     */
    private void resetPasteBar() {
        if (copyList != null) {
            copyList.clear();
        }
        if (pasteTask != null) {
            pasteTask.onRefresh();
        }
        fileAdapter.deselectAll();
        fileAdapter.setShowCheckboxes(true);
        listLayoutParams.bottomMargin = 0;
        listView.setLayoutParams(listLayoutParams);
        pasteBar.setVisibility(View.GONE);
    }

    /**
     * Gives callers that hold an activity reference access to the private loadFolder with the same
     * three arguments.
     */
    static void showFolder(FilesBrowserActivity activity, File folder, boolean checkSdcard, boolean scrollToTop) {
        activity.loadFolder(folder, checkSdcard, scrollToTop);
    }

    /**
     * Renames on disk on the calling thread, inside the same parent folder. PathUpdateTask runs on its
     * own thread only after the rename succeeds, and it gets both paths and fileDatabase. An
     * existing target name is refused before the loading dialog is shown.
     */
    static void renameSelectedFile(FilesBrowserActivity activity, String newName) {
        File oldFile = activity.selectedFile.getFile();
        // The new file stays in the old file's parent folder, so only the name changes.
        File newFile = new File(activity.selectedFile.getFile().getParentFile().getAbsolutePath(), newName);
        if (newFile.exists()) {
            Toast.makeText(activity, R.string.file_name_already_exists, Toast.LENGTH_SHORT).show();
        } else {
            // The loading dialog is shown only while the activity is not finishing. The rename
            // itself runs whether or not the dialog is shown.
            if (!activity.isFinishing()) {
                activity.loadText.setText(R.string.renaming);
                activity.loadingDialog.show();
            }
            // renameTo reports failure by returning false, and that leads to the rename-failed
            // toast.
            if (oldFile.renameTo(newFile)) {
                PathUpdateTask renameTask = new PathUpdateTask(activity, activity.handler,
                        oldFile.getAbsolutePath(), newFile.getAbsolutePath(), activity.fileDatabase);
                new Thread(renameTask).start();
            } else {
                Toast.makeText(activity, R.string.rename_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs a DirectoryLoader on a new thread so onCreate does not read the disk itself. The sdcard
     * check is always made here. A failure to show the progress dialog does not stop the load.
     */
    private void loadFolderAsync(File folder, boolean scrollToTop) {
        if (!StorageUtils.isSdcardAvailable()) {
            showSdcardDialog();
        } else {
            try {
                if (loadingDialog != null && !isFinishing() && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            } catch (Exception e) {
                // the list is loaded even if the progress dialog cannot be shown
            }
            // loadTask and loadThread keep only the latest load. Every onCreate launch branch
            // starts one load.
            loadTask = new DirectoryLoader(this, scrollToTop, folder);
            loadThread = new Thread(loadTask);
            loadThread.start();
        }
    }

    /**
     * Rebuilds fileList and tempList from the disk on the calling thread. It is synchronized on
     * the activity, so two calls cannot rebuild the shared lists at the same time. With
     * checkSdcard false the load goes ahead even when the sdcard is unavailable.
     */
    private synchronized void loadFolder(File folder, boolean checkSdcard, boolean scrollToTop) {
        if (!StorageUtils.isSdcardAvailable() && checkSdcard) {
            showSdcardDialog();
        } else {
            // Both lists are cleared before the null check. A null folder therefore leaves them
            // empty and returns without updating the adapter.
            inSubfolder = scrollToTop;
            fileList.clear();
            tempList.clear();

            if (folder == null) {
                return;
            } else {
                // Records the shown folder. createFolder checks whether it is writable to choose
                // its error message.
                selectedFile = new FileInfo(folder, R.drawable.icon_folder);

                if (folder.isDirectory()) {
                    FileInfo folderItem;
                    FileInfo item;

                    // The back entry has a null file, and onItemClick turns a tap on it into
                    // navigateUp. It is added to fileList only, never to tempList.
                    if (scrollToTop) {
                        folderItem = new FileInfo(null, R.drawable.icon_back_selector);
                        folderItem.setTitle(currentPath);
                        fileList.add(folderItem);
                    }

                    // listFiles returns null for a folder that cannot be read, and the list then
                    // holds at most the back entry.
                    File[] list = folder.listFiles();
                    File temp;

                    if (list != null) {
                        for (File aList : list) {
                            temp = aList;

                            if (temp != null) {
                                // Hidden entries are skipped unless AppConstants.isDebug is set.
                                // onCreate sets that flag from the "showhidden" preference, which
                                // defaults to true.
                                if (temp.isHidden() && !AppConstants.isDebug) continue;

                                if (temp.isDirectory()) {
                                    String absolutePath = temp.getAbsolutePath();

                                    // Only this exact absolute path is left out, and other folders
                                    // under it are listed.
                                    if (!"/mnt/sdcard/sdcard2".equals(absolutePath)) {
                                        String temp1 = temp.getName().trim();

                                        // A folder whose name is blank after trimming is not
                                        // listed.
                                        if (!Strings.isEmpty(temp1)) {
                                            if (sdcardPath.equals(absolutePath)) {
                                                item = new FileInfo(temp, R.drawable.icon_sdcard);
                                            } else {
                                                item = new FileInfo(temp, R.drawable.icon_folder);
                                            }

                                            // Folders get order 2 and files get order 1, and the
                                            // type filter compares against these values.
                                            item.setOrder(2);

                                            tempList.add(item);

                                            // checkedCount is the type filter chosen in
                                            // onSortTypeClick: 0 shows everything, 1 only files,
                                            // 2 only folders. It is compared with the order given
                                            // to each entry (2 for folders here, 1 for files
                                            // below). tempList still receives every entry, so
                                            // applyTypeFilter can change the filter without
                                            // rereading the disk.
                                            if (checkedCount == 0) {
                                                fileList.add(item);
                                            } else if (checkedCount == item.getOrder()) {
                                                fileList.add(item);
                                            }
                                        }
                                    }
                                } else {
                                    String canonical;
                                    int resId;
                                    File file;

                                    // Resolves links and relative parts to the canonical file. If
                                    // resolution throws, the listed file is used. For example, a
                                    // link "/sdcard/a" that points to "/data/b" is listed as
                                    // "/data/b".
                                    try {
                                        file = temp.getCanonicalFile();
                                        canonical = temp.getCanonicalPath();
                                    } catch (Exception e) {
                                        file = temp;
                                        canonical = temp.getAbsolutePath();
                                    }

                                    // When the canonical path equals the absolute path, the
                                    // original File object is kept.
                                    if (canonical.equals(temp.getAbsolutePath())) {
                                        file = temp;
                                    }

                                    // The icon is chosen from the resolved file, not from the
                                    // link.
                                    resId = FileUtil.getFileIconResId(file);

                                    item = new FileInfo(file, resId);
                                    item.setOrder(1);

                                    tempList.add(item);

                                    if (checkedCount == 0) {
                                        fileList.add(item);
                                    } else if (checkedCount == item.getOrder()) {
                                        fileList.add(item);
                                    }
                                }

                            }
                        }
                    }
                } else {
                    // The path is not a directory, for example a file path passed in the intent
                    // data. The list then shows just that file, after a back entry when
                    // scrollToTop is set, and that back entry has no title.
                    if (scrollToTop) {
                        FileInfo backItem = new FileInfo(null, R.drawable.icon_back_selector);
                        fileList.add(backItem);
                    }
                    FileInfo item = new FileInfo(folder, FileUtil.getFileIconResId(folder));
                    item.setOrder(1);
                    tempList.add(item);

                    if (checkedCount == 0) {
                        fileList.add(item);
                    } else if (checkedCount == item.getOrder()) {
                        fileList.add(item);
                    }
                }
            }

            // Both lists are sorted with the comparator built from the saved sort settings.
            // Callers that restore a position call scrollToPosition only after this returns.
            Collections.sort(fileList, fileComparator);
            Collections.sort(tempList, fileComparator);
            fileAdapter.updateFiles(fileList);
            listView.setAdapter(fileAdapter);
        }
    }

    /**
     * Gives other classes holding the activity a way to start compression with the archive name
     * the user typed.
     */
    static void compressTo(FilesBrowserActivity activity, String zipName) {
        activity.startOperation(zipName);
    }

    /**
     * Builds the compressor that matches operationType and starts it on a new thread. Bzip2 and
     * gzip compress only the first entry of compressList, while jar, tar and zip take the whole
     * list. The archive goes to currentPath + "/" + zipName. For example, type 4 with
     * "notes.txt.bz2" in "/sdcard" writes "/sdcard/notes.txt.bz2". An empty list does nothing.
     */
    private void startOperation(String zipName) {
        if (!compressList.isEmpty()) {
            if (operationType == 4) {
                FileInfo bz2File = (FileInfo) compressList.get(0);
                compressTask = new Bzip2CompressThread(bz2File, new File(currentPath), currentPath + "/" + zipName, this, fileDatabase, application);
            } else if (operationType == 2) {
                compressTask = new JarCompressThread(compressList, new File(currentPath), currentPath + "/" + zipName, this, fileDatabase, application);
            } else if (operationType == 5) {
                FileInfo gzFile = (FileInfo) compressList.get(0);
                compressTask = new GzipCompressThread(gzFile, new File(currentPath), currentPath + "/" + zipName, this, fileDatabase, application);
            } else if (operationType == 3) {
                compressTask = new TarCompressThread(compressList, new File(currentPath), currentPath + "/" + zipName, this, fileDatabase, application);
            } else if (operationType == 1) {
                compressTask = new ZipCompressThread(compressList, new File(currentPath), currentPath + "/" + zipName, this, fileDatabase, application);
            }

            // The task becomes the dialog's back-key listener before the dialog appears, so back
            // on the progress dialog reaches the task.
            compressDialog.setBackKeyListener(compressTask);
            if (!isFinishing()) {
                compressDialog.show();
            }
            compressThread = new Thread(compressTask);

            compressThread.start();
        }
    }

    /**
     * Called by context items 10 to 14. It stores the format and sets actionMode 2 so the save
     * button compresses, then shows the save bar for choosing the target folder.
     */
    private void setOperation(int operation) {
        closeContextMenu();

        operationType = operation;
        actionMode = 2;
        showSaveBar();
    }

    /**
     * Rebuilds the shown list from tempList without reading the disk. checkedCount 1 keeps entries
     * of order 1 (files) and 2 keeps order 2 (folders). For example, 3 folders and 2 files with
     * checkedCount 1 show the 2 files. With 0, tempList itself is sorted in place and handed to
     * the adapter.
     */
    static void applyTypeFilter(FilesBrowserActivity activity) {
        Statistics.getInstance(activity).reportEvent("Enter OnClick", "Filter");
        if (activity.checkedCount != 0) {
            List<FileInfo> list = new ArrayList<FileInfo>();
            for (FileInfo info : (List<FileInfo>) activity.tempList) {
                // the back entry has no file and is always shown
                if (info.getFile() == null) {
                    list.add(info);
                    continue;
                }
                if (info.getOrder() == activity.checkedCount) {
                    list.add(info);
                }
            }
            // The filtered copy is sorted again so it keeps the order of the current comparator.
            Collections.sort(list, activity.fileComparator);
            activity.fileAdapter.updateFiles(list);
            activity.listView.setAdapter(activity.fileAdapter);
            return;
        }
        Collections.sort(activity.tempList, activity.fileComparator);
        activity.fileAdapter.updateFiles(activity.tempList);
        activity.listView.setAdapter(activity.fileAdapter);
    }

    @Override
    public final void onFinished() {
        HandlerUtil.sendEmptyMessage(handler, 6);
    }

    @Override
    public final void onError(int errorCode) {
        HandlerUtil.sendMessageWithArg(handler, 7, errorCode);
    }

    @Override
    public final void onFileStart(String path) {
        HandlerUtil.sendMessageWithObj(handler, 8, path);
    }

    @Override
    public final boolean moveFile(long fileSize, String path, String target) {
        return false;
    }

    @Override
    public final void onValue(int value) {
        HandlerUtil.sendMessageWithArg(handler, 2, value);
    }

    @Override
    public final void onValue(String value) {
        HandlerUtil.sendMessageWithObj(handler, 1, value);
    }

    @Override
    public final void onReset() {
        hideKeyboard();
    }

    @Override
    public final void onExtractFinished() {
        HandlerUtil.sendEmptyMessage(handler, 3);
    }

    @Override
    public final void onExtractError(int errorCode) {
        HandlerUtil.sendMessageWithArg(handler, 4, errorCode);
    }

    @Override
    public final void onEntry(String entryName) {
        HandlerUtil.sendMessageWithObj(handler, 5, entryName);
    }

    @Override
    public final void onSortChanged() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("SortId", sortOrder);
        editor.putInt("SortType", sortType);
        editor.commit();
    }

    @Override
    protected final void onSortTypeClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(new String[]{getString(R.string.all),
                getString(R.string.file),
                getString(R.string.directory)}, checkedCount, new FilesBrowserFilterClickListener(this));
        builder.setTitle(R.string.choose_sort_type);
        if (!isFinishing()) {
            builder.show();
        }
    }

    @Override
    protected final void refreshFileList() {
    }

    /**
     * Public twin of reloadFolder. It reloads currentPath with a back entry unless the folder is
     * rootPath.
     */
    public final void reloadCurrentFolder() {
        if (rootPath.equals(currentPath)) {
            loadFolder(new File(currentPath), true, false);
        } else {
            loadFolder(new File(currentPath), true, true);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request 104 passes the result straight to the parent activity and closes it, or uses
        // this activity when there is no parent. Request 112 does so only on RESULT_OK, and uses
        // this activity when there is no parent. Request 102 reloads the folder and restores the
        // saved position.
        if (requestCode == 104 && data != null) {
            if (getParent() != null) {
                getParent().setResult(RESULT_OK, data);
                getParent().finish();
            } else {
                setResult(RESULT_OK, data);
                finish();
            }
        } else if (requestCode == 112) {
            if (resultCode == RESULT_OK) {
                if (getParent() != null) {
                    getParent().setResult(resultCode, data);
                    getParent().finish();
                } else {
                    setResult(resultCode, data);
                    finish();
                }
            }
        } else if (requestCode == 102) {
            // savedPosition is the first visible row that onItemClick stored before it opened a
            // file.
            reloadFolder();
            scrollToPosition(savedPosition);
        }

        // The base class gets every result, after the cases above have run.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // The base handler runs first, and the switch below adds the ids this activity owns.
        super.onClick(view);

        switch (view.getId()) {
            case R.id.closeCompressButton:
                // Closing the compress dialog ends the selection, and the task, if any, then gets
                // onRefresh. The extract close button below does the same for extraction.
                clearSelection();

                if (!isFinishing()) {
                    compressDialog.dismiss();
                }

                if (compressTask != null) {
                    compressTask.onRefresh();
                }


                break;
            case R.id.closeExtractButton:
                clearSelection();

                if (!isFinishing()) {
                    extractDialog.dismiss();
                }

                if (extractTask != null) {
                    extractTask.onRefresh();
                }

                break;
            case R.id.saveButton:
                // Extract mode: actionFile is unpacked into currentPath, the folder the user
                // browsed to. It needs both actionFile and the shown folder to have files.
                if (actionMode == 1) {
                    if (actionFile != null && actionFile.getFile() != null && selectedFile != null && selectedFile.getFile() != null) {
                        // Suffixes are tested in order, so ".tar.gz" and ".tar.bz2" reach
                        // TarExtractThread before the plain ".gz" and ".bz2" cases. For example,
                        // "backup.tar.gz" uses TarExtractThread and "notes.gz" uses
                        // GzipExtractThread. ".apk" is opened as zip.
                        String extension = actionFile.getFile().getName().toLowerCase();
                        if (extension.endsWith(".apk") || extension.endsWith(".zip")) {
                            extractTask = new ZipExtractThread(actionFile, new File(currentPath), this);
                        } else if (extension.endsWith(".jar")) {
                            extractTask = new JarExtractThread(actionFile, new File(currentPath), this);
                        } else if (extension.endsWith(".tar")) {
                            extractTask = new TarExtractThread(actionFile, new File(currentPath), this);
                        } else if (extension.endsWith(".tar.gz")) {
                            extractTask = new TarExtractThread(actionFile, new File(currentPath), this);
                        } else if (extension.endsWith(".tar.bz2")) {
                            extractTask = new TarExtractThread(actionFile, new File(currentPath), this);
                        } else if (extension.endsWith(".jar.gz")) {
                            extractTask = new JarExtractThread(actionFile, new File(currentPath), this);
                        } else if (extension.endsWith(".jar.bz2")) {
                            extractTask = new JarExtractThread(actionFile, new File(currentPath), this);
                        } else if (extension.endsWith(".zip.bz2")) {
                            extractTask = new ZipExtractThread(actionFile, new File(currentPath), this);
                        } else if (extension.endsWith(".zip.gz")) {
                            extractTask = new ZipExtractThread(actionFile, new File(currentPath), this);
                        } else if (extension.endsWith(".gz")) {
                            extractTask = new GzipExtractThread(actionFile, new File(currentPath), this);
                        } else if (extension.endsWith(".bz2")) {
                            extractTask = new Bzip2ExtractThread(actionFile, new File(currentPath), this);
                        }
                        // Set as the back-key listener before the dialog shows, as startOperation
                        // does for compression.
                        extractDialog.setBackKeyListener(extractTask);
                        if (!isFinishing()) {
                            extractDialog.show();
                        }
                        extractThread = new Thread(extractTask);

                        extractThread.start();
                    }

                    break;
                }
                if (actionMode == 2) {
                    // Bzip2 and gzip skip the name dialog, and the name comes from the first
                    // selected file. "notes.txt" becomes "notes.txt.bz2" for type 4, while "a.bz2"
                    // stays "a.bz2".
                    if (operationType == 4 || operationType == 5) {
                        if (!compressList.isEmpty()) {
                            String fileName = ((FileInfo) compressList.get(0)).getFile().getName();
                            String targetName;
                            if (operationType == 4) {
                                if (!fileName.endsWith(".bz2")) {
                                    targetName = fileName + ".bz2";
                                } else {
                                    targetName = fileName;
                                }

                                startOperation(targetName);
                            } else if (operationType == 5) {
                                if (!fileName.endsWith(".gz")) {
                                    targetName = fileName + ".gz";
                                } else {
                                    targetName = fileName;
                                }

                                startOperation(targetName);
                            }
                        }
                        break;
                    }

                    // Zip, jar and tar ask for a name, prefilled with the first entry's name
                    // without its last extension. "photos.jpg" gives "photos". A dot at index 0,
                    // as in ".profile", keeps the whole name.
                    if (!compressList.isEmpty()) {
                        String name = ((FileInfo) compressList.get(0)).getFile().getName();

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.file_name);
                        final EditText editText = new EditText(this);

                        if (operationType == 4 || operationType == 5) {
                            editText.setText(name);
                            editText.setEnabled(false);
                        } else {
                            int dot = name.lastIndexOf(".");
                            if (dot > 0) {
                                name = name.substring(0, dot);
                            }

                            editText.setText(name);
                            editText.setEnabled(true);
                        }

                        builder.setView(editText);
                        // OK passes the edit text to ArchiveNameClickListener and Cancel goes to
                        // RefreshClickListener, both bound to this activity.
                        builder.setPositiveButton(R.string.ok, new ArchiveNameClickListener(FilesBrowserActivity.this, editText));
                        builder.setNegativeButton(R.string.cancel, new RefreshClickListener(this));

                        if (!isFinishing()) {
                            builder.show();
                        }
                    }
                }

                break;
            case R.id.cancelSaveButton:
                clearSelection();
                break;
            case R.id.pasteButton:
                // The paste bar is hidden before the task starts, so the list is back to full
                // height while the progress dialog runs.
                fileAdapter.deselectAll();
                fileAdapter.setShowCheckboxes(true);
                listLayoutParams.bottomMargin = 0;
                listView.setLayoutParams(listLayoutParams);
                pasteBar.setVisibility(View.GONE);

                if (copyList.isEmpty()) {
                    Toast.makeText(this, R.string.list_is_empty, Toast.LENGTH_SHORT).show();
                } else {
                    // Copies or moves copyList into currentPath, with pasteType 1 for cut and 2
                    // for copy. This activity is passed as both context and progress callback.
                    pasteTask = new FileTransferTask(this, new File(currentPath), copyList, pasteType, this, fileDatabase, application);
                    pasteThread = new Thread(pasteTask);

                    pasteDialog.setBackKeyListener(pasteTask);
                    if (!isFinishing()) {
                        pasteDialog.show();
                    }
                    pasteThread.start();
                }

                break;
            case R.id.cancelPasteButton:
                resetPasteBar();
                break;
            case R.id.cutBarButton:
                // pasteType is set before startListPaste, so the paste button later uses the same
                // mode.
                pasteType = 1;
                startListPaste(1, false);
                break;
            case R.id.copyBarButton:
                pasteType = 2;
                startListPaste(2, false);
                break;

            case R.id.newfolderOKButton:
                // The keyboard is hidden and the dialog dismissed before createFolder. Dismissing
                // does not clear the field, so createFolder still reads the typed name.
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(newFolderEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                if (newFolderDialog != null && !isFinishing()) {
                    newFolderDialog.dismiss();
                }
                createFolder();
                break;
            case R.id.newfolderCancelButton:
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(newFolderEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Cancel clears the field so the next dialog starts empty.
                newFolderEditText.setText("");
                if (newFolderDialog != null && !isFinishing()) {
                    newFolderDialog.dismiss();
                }
                break;
            case R.id.closePasteButton:
                if (!isFinishing()) {
                    pasteDialog.dismiss();
                }
                resetPasteBar();
                // After a paste the folder is reloaded so the new or moved entries appear.
                if (rootPath.equals(currentPath)) {
                    loadFolder(new File(currentPath), true, false);
                } else {
                    loadFolder(new File(currentPath), true, true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 5: // copy
                startPasteTask(2, false);
                break;
            case 6: // cut
                startPasteTask(1, false);
                break;
            case 8: // extract
                // Sets up the same state as the ExtraExtract launch in onCreate: the tapped
                // archive becomes actionFile, checkboxes are hidden and the save bar is shown.
                actionMode = 1;
                actionFile = selectedFile;
                fileAdapter.deselectAll();
                fileAdapter.setShowCheckboxes(false);
                saveBar.setVisibility(View.VISIBLE);
                listLayoutParams.bottomMargin = 50;
                listView.setLayoutParams(listLayoutParams);
                break;
            // Ids 10 to 14 select operation types 1 to 5: zip, jar, tar, bzip2, gzip.
            case 10:
                setOperation(1);
                break;
            case 11:
                setOperation(2);
                break;
            case 12:
                setOperation(3);
                break;
            case 13:
                setOperation(4);
                break;
            case 14:
                setOperation(5);
                break;
            case 17: // rename
                if (selectedFile != null) {
                    // The field is prefilled with the current name, and OK hands it to
                    // RenameClickListener, which leads to renameSelectedFile.
                    AlertDialog.Builder builder = new AlertDialog.Builder(FilesBrowserActivity.this);
                    builder.setTitle(R.string.rename);
                    LayoutInflater factory = getLayoutInflater();
                    View renameLayout = factory.inflate(R.layout.renamelayout, null);
                    EditText renameEditText = (EditText) renameLayout.findViewById(R.id.renameEditText);
                    renameEditText.setText(selectedFile.getFile().getName());
                    builder.setView(renameLayout);
                    builder.setPositiveButton(android.R.string.ok, new RenameClickListener(this, renameEditText));
                    builder.setNegativeButton(android.R.string.cancel, new NoopClickListener(this));
                    if (!isFinishing()) {
                        builder.show();
                    }
                }
                break;
            case 18: // compress
                showCompressMenu();
                break;
            case 24: // open
                // Files are sent to messageHandler as message 1. Folders are loaded directly, and
                // no folderHistory entry is pushed here.
                if (selectedFile.getFile().isFile()) {
                    HandlerUtil.sendMessageWithObj(messageHandler, 1, selectedFile.getFile());
                } else {

                    currentPath = selectedFile.getFile().getAbsolutePath();

                    loadFolder(selectedFile.getFile(), true, true);
                }

                break;
            case 31: // ringtone
                setRingtone();
                break;
            case 34: // notification
                setNotificationSound();
                break;
            case 35: // alarm
                setAlarmSound();
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rootPath and currentPath start at rootDirectory, which is read after super.onCreate.
        rootPath = rootDirectory.getAbsolutePath();
        folderHistory = new PathEntryStack();
        currentPath = rootPath;

        // Hidden files are shown unless the "showhidden" preference was saved as false.
        AppConstants.isDebug = preferences.getBoolean("showhidden", true);

        // Sort type and order default to 1 and are the values onSortChanged writes.
        sortType = preferences.getInt("SortType", 1);


        sortOrder = preferences.getInt("SortId", 1);
        mediaFilter = new IntentFilter();
        mediaReceiver = new MediaMountReceiver(this);

        mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        mediaFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry a file URI, and a filter with no data scheme would not match
        // them.
        mediaFilter.addDataScheme("file");
        try {
            // A failed registration is only logged, and onDestroy's unregister is guarded the same
            // way.
            registerReceiver(mediaReceiver, mediaFilter);
        } catch (Exception e) {
            Log.e("FilesBrowserActivity", "Exception", e);
        }

        // The comparator is built from the restored settings before any load sorts with it.
        fileComparator = new FileInfoComparator(sortType, sortOrder);

        fileAdapter.notifyDataSetChanged();
        switchToEditLayout();
        pickMode2 = false;
        checkedCount = 0;

        // The extract, compress and paste progress dialogs are built the same way. Each close
        // button is routed to onClick, and each dialog is full width and content height.
        extractDialog = new BackAwareDialog(this, R.style.NotTitleDialog);
        extractView = getLayoutInflater().inflate(R.layout.extractprogresslayout, null);
        extractText = (TextView) extractView.findViewById(R.id.extractText);
        closeExtractButton = (Button) extractView.findViewById(R.id.closeExtractButton);
        closeExtractButton.setOnClickListener(this);
        extractDialog.setContentView(extractView);
        extractDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        compressDialog = new BackAwareDialog(this, R.style.NotTitleDialog);
        compressView = getLayoutInflater().inflate(R.layout.compressprogresslayout, null);
        compressText = (TextView) compressView.findViewById(R.id.compressText);
        closeCompressButton = (Button) compressView.findViewById(R.id.closeCompressButton);
        closeCompressButton.setOnClickListener(this);
        compressDialog.setContentView(compressView);
        compressDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        pasteDialog = new BackAwareDialog(this, R.style.NotTitleDialog);
        pasteView = getLayoutInflater().inflate(R.layout.pasteprogresslayout, null);
        pasteText = (TextView) pasteView.findViewById(R.id.pasteText);
        closePasteButton = (Button) pasteView.findViewById(R.id.closePasteButton);
        closePasteButton.setOnClickListener(this);
        pasteDialog.setContentView(pasteView);
        pasteDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        listView.setOnItemClickListener(this);
        fileSpinner.setSelection(sortType);
        updateSortLabel();

        // The launch branches are tested in this order and only the first match runs: paste,
        // extract, compress, pick, favorites, then a plain start.
        Intent i = getIntent();
        extractExtra = i.getBooleanExtra("ExtraExtract", false);

        pasteExtra = i.getBooleanExtra("ExtraPaste", false);

        compressExtra = i.getBooleanExtra("ExtraCompress", false);

        favoritesMode = i.getBooleanExtra("ExtraFavorites", false);

        if (pasteExtra) {
            // ExtraType sets the paste mode. The paste bar appears only for copy (2) or cut (1),
            // but the folder loads either way.
            pasteType = i.getIntExtra("ExtraType", 0);
            copyList = i.getParcelableArrayListExtra("ExtraList");

            if (pasteType == 2) {
                showPasteBar();

            } else if (pasteType == 1) {
                showPasteBar();
            }

            loadFolderAsync(new File(currentPath), false);
        } else if (extractExtra) {
            // The archive comes from the ExtraFile extra, and the same UI state is set as for
            // context item 8.
            actionMode = 1;
            actionFile = i.getParcelableExtra("ExtraFile");
            fileAdapter.deselectAll();
            fileAdapter.setShowCheckboxes(false);
            saveBar.setVisibility(View.VISIBLE);
            listLayoutParams.bottomMargin = 50;
            listView.setLayoutParams(listLayoutParams);
            loadFolderAsync(new File(currentPath), false);
        } else if (compressExtra) {
            // Files and format come from the intent, and the user only picks the target folder
            // through the save bar.
            actionMode = 2;
            compressList = i.getParcelableArrayListExtra("ExtraList");

            operationType = i.getIntExtra("ExtraType", 0);
            showSaveBar();

            loadFolderAsync(new File(currentPath), false);
        } else if (Intent.ACTION_GET_CONTENT.equals(i.getAction()) || Intent.ACTION_PICK.equals(i.getAction())) {
            // Pick mode hides checkboxes and removes the context menu. ExtraPickFromMain sets the
            // base class's pickMode.
            readCropExtras();
            pickMode2 = true;
            pickMode = i.getBooleanExtra("ExtraPickFromMain", false);
            fileAdapter.setShowCheckboxes(false);
            unregisterForContextMenu(listView);
            loadFolderAsync(new File(currentPath), false);
        } else if (favoritesMode) {
            // The intent's path is shown and remembered as favoritesPath, and it gets a back entry
            // unless it is rootPath. With no data the root is shown.
            Uri uri = i.getData();
            if (uri != null) {
                currentPath = uri.getPath();
                favoritesPath = currentPath;

                if (rootPath.equals(currentPath)) {
                    loadFolderAsync(new File(uri.getPath()), false);
                } else {
                    loadFolderAsync(new File(uri.getPath()), true);
                }
            } else {
                loadFolderAsync(new File(currentPath), false);
            }
        } else {
            openFileExtra = i.getBooleanExtra("ExtraOpenFile", false);

            Uri uri = i.getData();
            if (uri != null) {
                //load the uri path folder
                currentPath = uri.getPath();

                if (rootPath.equals(currentPath)) {
                    loadFolderAsync(new File(uri.getPath()), false);
                } else {
                    loadFolderAsync(new File(uri.getPath()), true);
                }
            } else {
                // A plain start restores the path and first visible row that onStop saved. With
                // nothing saved it uses rootPath and row 0.
                currentPath = preferences.getString("currentPath", currentPath);
                savedPosition = preferences.getInt("currentPos", 0);
                if (rootPath.equals(currentPath)) {
                    loadFolderAsync(new File(rootPath), false);
                } else {
                    loadFolderAsync(new File(currentPath), true);
                }
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, view, menuInfo);
        //not on copy,paste,cut,choose a folder
        if (pasteBar.getVisibility() == View.GONE && bottomBar.getVisibility() == View.GONE && saveBar.getVisibility() == View.GONE && !pickMode2) {
            if (selectedFile != null && selectedFile.getFile() != null) {
                menu.setHeaderTitle(R.string.contextmenu);
                menu.add(0, 24, 0, R.string.open);
                menu.add(0, 4, 0, R.string.delete);
                menu.add(1, 6, 0, R.string.cut);
                menu.add(1, 5, 0, R.string.copy);
                menu.add(1, 17, 0, R.string.rename);
                menu.add(1, 7, 0, R.string.share);

                if (selectedFile.getFile().isFile()) {
                    menu.add(1, 23, 0, R.string.send_with_youni);
                }

                menu.add(0, 1, 0, R.string.collection);

                if (isAudioFile()) {
                    // The ringtone submenu appears for audio files. The set-ringtone item is left
                    // out when PadChecker reports a pad, and notification and alarm remain.
                    SubMenu ringtoneMenu = menu.addSubMenu(1, 36, 0, R.string.ringtone_settings);
                    if (!PadChecker.isPad(this)) {
                        ringtoneMenu.add(1, 31, 0, R.string.set_ringtone);
                    }
                    ringtoneMenu.add(1, 34, 0, R.string.set_notification);
                    ringtoneMenu.add(1, 35, 0, R.string.set_alarm);
                }

                // The extract item is offered only when isArchiveFile accepts the selected file.
                if (isArchiveFile(selectedFile.getFile())) {
                    menu.add(0, 8, 0, R.string.extract);
                }

                menu.add(0, 18, 0, R.string.compress);
                menu.add(0, 3, 0, R.string.property);
                menu.add(0, 2, 0, R.string.cancel);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Refresh is always offered and new folder is offered only outside pick mode. Ids 4 and 5
        // are handled in onOptionsItemSelected.
        menu.add(0, 4, 0, R.string.refresh).setIcon(R.drawable.refresh_icon);
        if (!pickMode2) {
            menu.add(0, 5, 0, R.string.new_folder).setIcon(R.drawable.newfolder_icon);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            unregisterReceiver(mediaReceiver);
        } catch (Exception e) {
            Log.e("FilesBrowserActivity", "Exception", e);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, final int position, long id) {
        hideKeyboard();
        selectedFile = (FileInfo) fileAdapter.getItem(position);

        if (selectedFile != null) {
            if (selectedFile.getFile() == null) //back to the parent folder
            {
                navigateUp();
            } else if (selectedFile.getFile().isFile()) {
                if (!pickMode2) {
                    // The top row is stored so that request 102 in onActivityResult can restore it
                    // after the file is viewed.
                    savedPosition = listView.getFirstVisiblePosition();
                    HandlerUtil.sendMessageWithObj(messageHandler, 1, selectedFile.getFile());
                } else {
                    returnFileResult(selectedFile.getFile());
                }
            } else {
                int pos = listView.getFirstVisiblePosition();
                PathEntry pe = new PathEntry(currentPath, pos);
                folderHistory.push(pe);

                scrollBusy = false;
                currentPath = selectedFile.getFile().getAbsolutePath();
                loadFolder(selectedFile.getFile(), true, true);
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean result;
        switch (v.getId()) {
            case R.id.newFolderEditText:
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    inputMethodManager.hideSoftInputFromWindow(newFolderEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    if (!isFinishing()) {
                        newFolderDialog.dismiss();
                    }
                    createFolder();
                }
                result = true;
                break;
            default:
                result = super.onKey(v, keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            scrollLeftImage.setVisibility(View.GONE);
            scrollRightImage.setVisibility(View.GONE);

            if (extractDialog != null && extractDialog.isShowing() && !isFinishing()) {
                extractDialog.dismiss();
            }

            if (compressDialog != null && compressDialog.isShowing() && !isFinishing()) {
                compressDialog.dismiss();
            }

            if (extractTask != null) {
                extractTask.onRefresh();
            }

            if (compressTask != null) {
                compressTask.onRefresh();
            }

            if (newFolderDialog != null && newFolderDialog.isShowing() && !isFinishing()) {
                newFolderDialog.dismiss();
            } else if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
                loadingDialog.dismiss();
            } else if (favoritesMode) {
                // At the favorites start folder, or at rootPath, back reopens FavoritesActivity
                // with CLEAR_TOP and leaves favorites mode. Deeper folders move up.
                if (currentPath.equals(favoritesPath)) {
                    Intent intent = new Intent(this, FavoritesActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("ExtraFavorites", true);
                    favoritesMode = false;
                    favoritesPath = "";
                    startActivity(intent);
                } else {
                    if (rootPath.equals(currentPath)) {
                        Intent intent = new Intent(this, FavoritesActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("ExtraFavorites", true);
                        favoritesMode = false;
                        startActivity(intent);
                    } else {
                        navigateUp();
                    }
                }
            } else if (loadingDialog != null && !isFinishing() && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            } else if (pickMode2) {
                // Pick mode reports a cancel to the caller and finishes.
                setResult(RESULT_CANCELED);
                finish();
                return super.onKeyDown(keyCode, event);
            } else if (pasteBar.getVisibility() == View.VISIBLE) {
                // With the paste bar shown, back moves up until rootPath, where the paste is
                // abandoned and copyList emptied.
                if (!rootPath.equals(currentPath)) {
                    navigateUp();
                } else {
                    pasteType = 0;
                    fileAdapter.deselectAll();
                    fileAdapter.setShowCheckboxes(true);
                    listLayoutParams.bottomMargin = 0;
                    listView.setLayoutParams(listLayoutParams);
                    pasteBar.setVisibility(View.GONE);
                    copyList.clear();
                }
            } else if (saveBar.getVisibility() == View.VISIBLE) {
                // The save bar works the same way: at rootPath the compress or extract selection
                // is dropped and actionMode set to 0.
                if (!rootPath.equals(currentPath)) {
                    navigateUp();
                } else {
                    actionMode = 0;
                    compressList.clear();
                    fileAdapter.deselectAll();
                    listLayoutParams.bottomMargin = 0;
                    listView.setLayoutParams(listLayoutParams);
                    saveBar.setVisibility(View.GONE);
                }
            } else if (bottomBar.getVisibility() == View.VISIBLE) {
                fileAdapter.deselectAll();
                listLayoutParams.bottomMargin = 0;
                listView.setLayoutParams(listLayoutParams);
                bottomBar.setVisibility(View.GONE);
            } else if (searchLayout.getVisibility() == View.VISIBLE) {
                hideSearchBar();
            } else if (rootPath.equals(currentPath)) {
                // At rootPath, or when started for a paste, compress, extract or open-file task,
                // back returns false and reports the key as not handled.
                return false;
            } else if (pasteExtra || compressExtra || extractExtra || compressExtra || openFileExtra) {
                return false;
            } else {
                navigateUp();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 4: // refresh
                reloadFolder();
                break;
            case 5: // new folder
                // The dialog and its views are built again on each use, and its buttons and field
                // send their events to this activity.
                newFolderDialog = new Dialog(this, R.style.NotTitleEditTextDialog);
                newFolderView = getLayoutInflater().inflate(R.layout.newfolderlayout, null);

                newFolderEditText = (EditText) newFolderView.findViewById(R.id.newFolderEditText);
                newFolderEditText.setOnKeyListener(this);
                newFolderOkButton = (Button) newFolderView.findViewById(R.id.newfolderOKButton);
                newFolderOkButton.setOnClickListener(this);
                newFolderCancelButton = (Button) newFolderView.findViewById(R.id.newfolderCancelButton);
                newFolderCancelButton.setOnClickListener(this);
                newFolderDialog.setContentView(newFolderView);
                newFolderDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                newFolderDialog.show();
                break;
            default:
                break;
        }


        // The base class gets every item after the cases above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();

        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("currentPath", currentPath);
        // Records the folder and first visible row, which onCreate restores when started without
        // extras or data.
        savedPosition = listView.getFirstVisiblePosition();
        editor.putInt("currentPos", savedPosition);
        editor.commit();
    }


}
