/*
 * Searches storage for files that match a typed keyword and a category filter, and lists the
 * results so they can be opened, deleted, copied, moved, sent, compressed, extracted or added to
 * favorites. Each text change replaces the CategorySearch task. The task reports back through the
 * listener callbacks near the end of the class, and these only post numbered messages to the
 * handler, which updates the list. Checking rows shows a bottom bar of batch actions, while a long
 * press fills selectedFile for a single-file context menu. Copy, cut, compress and extract hand
 * the files to FileManagerActivity through intent extras, and delete runs a DeleteRunnable on its
 * own thread behind a progress dialog.
 */
package com.mirovik.star.filemanager.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mirovik.star.filemanager.AppConstants;
import com.mirovik.star.filemanager.FileManagerActivity;
import com.mirovik.star.filemanager.FileManagerApplication;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileAdapter;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.analytics.Statistics;
import com.mirovik.star.filemanager.database.FileDatabase;
import com.mirovik.star.filemanager.task.CategorySearch;
import com.mirovik.star.filemanager.task.DeleteCallback;
import com.mirovik.star.filemanager.task.DeleteRunnable;
import com.mirovik.star.filemanager.task.FileActions;
import com.mirovik.star.filemanager.task.SearchListener;
import com.mirovik.star.filemanager.task.StatusListener;
import com.mirovik.star.filemanager.ui.BackAwareDialog;
import com.mirovik.star.filemanager.ui.BarButton;
import com.mirovik.star.filemanager.util.DateUtil;
import com.mirovik.star.filemanager.util.HandlerUtil;
import com.mirovik.star.filemanager.util.StorageUtils;
import com.mirovik.star.filemanager.util.Strings;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * The activity is its own listener for its views, its adapter, the search task and the delete
 * task, so all of these call back into this one instance. The callbacks from the tasks mostly post
 * handler messages rather than touch views directly.
 */
public class SearchActivity extends Activity implements TextWatcher,
        OnClickListener, OnKeyListener, OnTouchListener, OnScrollListener,
        OnItemClickListener, OnItemLongClickListener, SearchListener, StatusListener,DeleteCallback {

    /**
     * Message numbers sent in this class: 1 adds a search result, 3 opens a file, 4 loads an image
     * thumbnail, 5 loads apk info, 7 and 9 report deletions, 8 reports progress, 10 reports that a
     * search ended, 11 that one started, and 16 asks for the visible icons to load.
     */
    Handler handler = new SearchResultHandler(this);

    /**
     * Locked in onCreate before it is attached to the list. It is released and set to null in
     * onDestroy, so no code may use it after that.
     */
    protected FileAdapter adapter;

    private ListView listView;

    private HorizontalScrollView bottomBar;

    private LinearLayout filterLayout;

    private InputMethodManager inputMethodManager;

    private RadioGroup bottomRadioGroup;

    /**
     * One params object is reused for the list. Its bottomMargin is set to the bar's height while
     * the bar shows and to 0 when it hides, so the last rows are not covered.
     */
    private LinearLayout.LayoutParams bottomBarLayoutParams;

    private ImageView scrollRightImage, scrollLeftImage;

    /**
     * Built anew each time the property item is chosen, and dismissed by closePropertyButton.
     */
    private Dialog propertyDialog;

    private Button closePropertyButton;

    /**
     * Package-visible, unlike the other property fields, and no code in this class writes to it.
     */
    TextView sizeText;

    private TextView locationText, timeText, readableText,
            writableText, hiddenText;

    /**
     * Defaults to external storage. It widens to /mnt when /mnt/sdcard2 or /mnt/internal_sd exists
     * and is writable.
     */
    private File searchRoot;

    TextView searchResultsText;

    TextView deleteText;

    ImageView searchCloseImage;

    ProgressBar searchProgressBar;

    EditText searchEdit;

    /**
     * One dialog serves every delete run. Its content view is inflated once in onCreate, and each
     * new DeleteRunnable becomes its back-key listener.
     */
    BackAwareDialog deleteProgressDialog;

    private View deleteProgressView;

    private BarButton cancelBarButton;

    private BarButton deleteBarButton, cutBarButton, copyBarButton,
            selectAllBarButton, sendBarButton, favoritesBarButton,
            compressBarButton;

    private Button closeDeleteButton;

    /**
     * Only screenWidth is compared, against 576, to set wideScreen.
     */
    private int screenHeight, screenWidth;

    /**
     * When true, the left and right scroll arrows of the bottom bar are never changed.
     */
    private boolean wideScreen = false;

    /**
     * Created in onCreate and emptied in onDestroy.
     */
    private ArrayList cachedSelection;

    private View propertyView;

    /**
     * Computes the size for the property dialog on propertyThread. Closing the dialog cancels it.
     */
    private SearchSizeTask propertyTask;

    /**
     * A running task is cancelled before a new one starts, so only one favorites update runs from
     * this activity at a time.
     */
    private SearchIndexUpdateTask favoritesTask;

    private Thread operationThread,propertyThread;

    /**
     * Holds the latest delete job. onRefresh is called on it when the close button is pressed and
     * before a single-file delete replaces it.
     */
    private DeleteRunnable operationTask;

    /**
     * Filled from the checked rows when the compress button is tapped. Context item 15 clears it.
     */
    ArrayList compressList;

    ProgressDialog favoritesProgressDialog;

    /**
     * Null means no search has been started since the last cancelSearch. Every non-empty text
     * change cancels and replaces it.
     */
    CategorySearch searchTask;

    //记录搜索类型
    int filterType;

    //记录搜索时选中文件
    FileInfo selectedFile;

    /**
     * False from each text change until onFinish. Thumbnail loading on scroll waits for it.
     */
    private boolean searchComplete;

    /**
     * Set to true on the first scroll-state change and never reset here. After that, onScroll's
     * first-screen request stops and only idle scroll states load icons.
     */
    protected boolean scrolling;

    /**
     * The latest values from onScroll, read by onScrollStateChanged when the list comes to rest.
     */
    protected int firstVisibleItem, visibleItemCount;

    /**
     * Holds "ExtraFilterType", the filter kept between runs.
     */
    SharedPreferences preferences;

    FileManagerApplication application;

    /**
     * Opened and closed around each favorites insert while AppConstants.lock is held.
     */
    FileDatabase favoritesDb;

    /**
     * Types 1 to 7 put a category name in front of the keyword prompt, for example type 2 gives
     * "<music> - <prompt>". Type 0, and any value outside 1 to 7, leaves the plain prompt.
     */
    private String getFilterHint(int type) {
        String hint = getString(R.string.please_enter_your_search_keywords);
        switch (type) {
        case 1:
            hint = String.format("%s - %s", getString(R.string.photo), hint);
            break;
        case 2:
            hint = String.format("%s - %s", getString(R.string.music), hint);
            break;
        case 3:
            hint = String.format("%s - %s", getString(R.string.video), hint);
            break;
        case 4:
            hint = String
                    .format("%s - %s", getString(R.string.document), hint);
            break;
        case 5:
            hint = String.format("%s - %s", getString(R.string.apk), hint);
            break;
        case 6:
            hint = String.format("%s - %s", getString(R.string.archive), hint);
            break;
        case 7:
            hint = String.format("%s - %s", getString(R.string.other), hint);
            break;
        }
        return hint;
    }

    /**
     * A static helper that formats a byte count with the activity as the Context, for callers that
     * hold only an activity reference.
     */
    static String formatFileSize(SearchActivity activity, long size) {
        return Formatter.formatFileSize(activity, size);
    }

    // queues icon loading for the visible image and apk items
    static void loadVisibleIcons(SearchActivity activity, int start, int count) {
        // The end is clamped to the adapter size. For example, start 10 and count 8 on 15 items
        // give end 15, so positions 10 to 14 are checked.
        int last = count + start;
        int end = last > activity.adapter.getCount() ? activity.adapter.getCount() : last;
        for (int position = start; position < end; position++) {
            FileInfo item = (FileInfo) activity.adapter.getItem(position);
            // Items that already have an icon are skipped, so calling again for the same range
            // does not reload them.
            if (item != null && item.getFile() != null && item.getIcon() == null) {
                // Only bmp, gif, jpg and png items (message 4) and apk items (message 5) are
                // queued. Items with any other icon index get nothing.
                if (item.getIndex() != R.drawable.icon_bmp
                        && item.getIndex() != R.drawable.icon_gif
                        && item.getIndex() != R.drawable.icon_jpg
                        && item.getIndex() != R.drawable.icon_png) {
                    // Apk items marked failed are never queued again. loadApkInfo marks an item
                    // failed when it cannot read the archive.
                    if (item.getIndex() == R.drawable.icon_apk && !item.isLoadFailed()) {
                        HandlerUtil.sendMessageWithArgAndObj(activity.handler, 5, position, item);
                    }
                } else {
                    HandlerUtil.sendMessageWithArgAndObj(activity.handler, 4, position, item);
                }
            }
        }
    }

    /**
     * Decodes a small bitmap for an image row in two passes: a bounds-only pass gives the image
     * size, and a second pass decodes with a sample size taken from it.
     */
    static void loadImageThumbnail(SearchActivity activity, int position, FileInfo fileInfo) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 16;
        try {
            // read the image size first to pick a sample size
            options.inJustDecodeBounds = true;
            // The sizes are reset to 0, so a file that cannot be read gives ratios of 0, keeps
            // sample size 1 and is decoded at full size in the second pass.
            options.outWidth = 0;
            options.outHeight = 0;
            options.inSampleSize = 1;
            BitmapFactory.decodeFile(fileInfo.getFile().getAbsolutePath(), options);
            // The ratios are rounded up. For example, an image 4.2 times thumbWidth wide and 2.5
            // times thumbHeight tall gives ratios 5 and 3, and the larger one, 5, becomes the
            // sample size.
            int widthRatio = (int) Math.ceil((float) options.outWidth / AppConstants.thumbWidth);
            int heightRatio = (int) Math.ceil((float) options.outHeight / AppConstants.thumbHeight);
            // Sampling applies only when both sides are larger than the thumbnail. An image
            // smaller than it on either side decodes at full size.
            if (widthRatio > 1 && heightRatio > 1) {
                if (widthRatio > heightRatio) {
                    options.inSampleSize = widthRatio;
                } else {
                    options.inSampleSize = heightRatio;
                }
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(fileInfo.getFile().getAbsolutePath(), options);
            // A null bitmap leaves the icon null, so a later loadVisibleIcons pass queues this
            // item again.
            if (bitmap != null) {
                fileInfo.setIcon(new BitmapDrawable(bitmap));
                activity.adapter.replaceItem(position, fileInfo);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Applies the current filterType to the hint and stores it under the key onCreate reads back.
     * commit writes synchronously before it returns.
     */
    static void updateFilterHint(SearchActivity activity) {
        activity.searchEdit.setHint(activity.getFilterHint(activity.filterType));
        SharedPreferences.Editor editor = activity.preferences.edit();
        editor.putInt("ExtraFilterType", activity.filterType);
        editor.commit();
    }

    /**
     * The flag is passed to SearchConfirmListener. The single-file context menu passes true, and
     * the bar's delete button passes false.
     */
    private void showDeleteConfirm(boolean all) {
        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
        deleteDialog.setTitle(R.string.delete);
        deleteDialog.setMessage(R.string.are_you_sure_to_delete);
        deleteDialog.setPositiveButton(R.string.ok, new SearchConfirmListener(
                this, all));
        deleteDialog.setNegativeButton(R.string.cancel,
                new SearchDismissListener(this));
        // The dialog is not shown once the activity is finishing.
        if (!isFinishing())
            deleteDialog.show();
    }

    /**
     * Sends the checked rows to FileManagerActivity in compress mode. The type is 1 to 5, from
     * context items 10 to 14. The result comes back under request code 105.
     */
    private void openCompressBrowser(int type) {
        Log.e("jumpToFilesBrowserActivityForCompress",
                "jumpToFilesBrowserActivityForCompress");
        closeContextMenu();
        // This list is read from the adapter, not from compressList, and it is collected before
        // hideBottomBar deselects every row.
        ArrayList<FileInfo> fileList = adapter.getCheckedFiles();
        if (fileList.isEmpty()) {
            Toast.makeText(this, R.string.list_is_empty, Toast.LENGTH_SHORT)
                    .show();
        } else {
            hideBottomBar();
            Intent intent = new Intent(this, FileManagerActivity.class);
            intent.putExtra("ExtraCompress", true);
            intent.putExtra("ExtraType", type);
            intent.putParcelableArrayListExtra("ExtraList",
                    fileList);
            intent.putExtra("ExtraComponent", getComponentName());
            startActivityForResult(intent, 105);
        }
    }

    /**
     * Type 1 is cut and 2 is copy, matching context items 6 and 5. If no file is selected, nothing
     * happens and the bar stays as it is.
     */
    private void pasteSelectedFile(int type) {
        closeContextMenu();
        if (selectedFile != null && selectedFile.getFile() != null) {
            ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
            fileList.add(selectedFile);
            hideBottomBar();
            Intent intent = new Intent(this, FileManagerActivity.class);
            intent.putExtra("ExtraPaste", true);
            intent.putExtra("ExtraType", type);
            intent.putParcelableArrayListExtra("ExtraList",
                    fileList);
            intent.putExtra("ExtraComponent", getComponentName());
            startActivityForResult(intent, 105);
        }
    }

    /**
     * The same paste hand-off as pasteSelectedFile, but for every checked row. The bar's cut and
     * copy buttons pass 1 and 2.
     */
    private void pasteSelection(int type) {
        ArrayList<FileInfo> fileList = adapter.getCheckedFiles();
        if (fileList.isEmpty()) {
            Toast.makeText(this, R.string.list_is_empty, Toast.LENGTH_SHORT)
                    .show();
        } else {
            hideBottomBar();
            Intent intent = new Intent(this, FileManagerActivity.class);
            intent.putExtra("ExtraPaste", true);
            intent.putExtra("ExtraType", type);
            intent.putParcelableArrayListExtra("ExtraList",
                    fileList);
            intent.putExtra("ExtraComponent", getComponentName());
            startActivityForResult(intent, 105);
        }
    }

    private void hideKeyboard() {
        // The hide request is made only while the input method is active.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(
                    searchEdit.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Stops the current search and sets the indicators and the no-results text to match.
     */
    private void cancelSearch() {
        if (searchTask != null) {
            // Pending result messages are removed both before and after cancel, so results posted
            // while cancel runs are not added to the list.
            handler.removeMessages(1);
            searchTask.cancel();
            handler.removeMessages(1);
            searchProgressBar.setVisibility(View.GONE);
            searchCloseImage.setVisibility(View.GONE);
            // The no-results text appears only when the task had finished and nothing was found. A
            // search cut short hides it.
            if (adapter.getCount() == 0 && searchTask != null
                    && searchTask.isFinished()) {
                searchResultsText.setVisibility(View.VISIBLE);
            } else {
                searchResultsText.setVisibility(View.GONE);
            }
            searchTask = null;
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.searchlayout);
        application = (FileManagerApplication) getApplication();
        searchEdit = (EditText) findViewById(R.id.searchEdit);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The filter chosen last time is read back from the pref updateFilterHint writes.
        filterType = preferences.getInt("ExtraFilterType", 0);
        searchEdit.setHint(getFilterHint(filterType));
        screenHeight = getWindow().getWindowManager().getDefaultDisplay()
                .getHeight();
        screenWidth = getWindow().getWindowManager().getDefaultDisplay()
                .getWidth();
        // A width of 576 pixels or more counts as wide, which turns off the bottom bar's arrow
        // hints.
        if (screenWidth >= 576) {
            wideScreen = true;
        }
        filterLayout = (LinearLayout) findViewById(R.id.filterLinearLayout);
        filterLayout.setOnClickListener(this);
        searchCloseImage = (ImageView) findViewById(R.id.searchCloseImage);
        searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);
        searchCloseImage.setOnClickListener(this);
        deleteProgressDialog = new BackAwareDialog(this,
                R.style.NotTitleDialog);
        favoritesProgressDialog = new ProgressDialog(this);
        favoritesProgressDialog.setMessage(getString(R.string.processing));
        favoritesDb = new FileDatabase(this);
        deleteProgressView = getLayoutInflater().inflate(
                R.layout.deleteprogresslayout, null);
        deleteText = (TextView) deleteProgressView
                .findViewById(R.id.deleteText);
        closeDeleteButton = (Button) deleteProgressView
                .findViewById(R.id.closeDeleteButton);
        closeDeleteButton.setOnClickListener(this);
        deleteProgressDialog.setContentView(deleteProgressView);
        deleteProgressDialog.getWindow().setLayout(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        bottomRadioGroup = (RadioGroup) findViewById(R.id.bottomRadioGroup);
        scrollLeftImage = (ImageView) findViewById(R.id.scrollLeftImage);
        scrollRightImage = (ImageView) findViewById(R.id.scrollRightImage);
        bottomBarLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        searchResultsText = (TextView) findViewById(R.id.searchResultsText);
        bottomBar = (HorizontalScrollView) findViewById(R.id.bottomBar);
        listView = (ListView) findViewById(R.id.listview);
        listView.setFastScrollEnabled(true);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOnScrollListener(this);
        adapter = new FileAdapter(this);
        // Locked before setAdapter, in this order.
        adapter.lock();
        listView.setAdapter(adapter);
        registerForContextMenu(listView);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnKeyListener(this);
        searchEdit.setOnClickListener(this);
        adapter.setListener(this);
        cachedSelection = new ArrayList();
        compressList = new ArrayList();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Opens the soft keyboard when the screen opens, so typing can start at once.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        // For example, on a device where /mnt/sdcard2 is writable, the search starts at /mnt and
        // covers both storage paths.
        searchRoot = Environment.getExternalStorageDirectory();
        File file = new File("/mnt/sdcard2");
        if (file.exists() && file.canWrite()) {
            searchRoot = new File("/mnt");
        }
        File internalFile = new File("/mnt/internal_sd");
        if (internalFile.exists() && internalFile.canWrite()) {
            searchRoot = new File("/mnt");
        }
        cancelBarButton = (BarButton) findViewById(R.id.cancelBarButton);
        deleteBarButton = (BarButton) findViewById(R.id.delectBarButton);
        copyBarButton = (BarButton) findViewById(R.id.copyBarButton);
        cutBarButton = (BarButton) findViewById(R.id.cutBarButton);
        sendBarButton = (BarButton) findViewById(R.id.sendBarButton);
        selectAllBarButton = (BarButton) findViewById(R.id.selectAllBarButton);
        favoritesBarButton = (BarButton) findViewById(R.id.favoritesBarButton);
        compressBarButton = (BarButton) findViewById(R.id.compressBarButton);
        // Tapping the compress button calls showContextMenu, which opens the menu this listener
        // builds. Its choices come back through onContextItemSelected.
        compressBarButton.setOnCreateContextMenuListener(new SearchContextMenuListener(this));
        cancelBarButton.setOnClickListener(this);
        deleteBarButton.setOnClickListener(this);
        copyBarButton.setOnClickListener(this);
        cutBarButton.setOnClickListener(this);
        sendBarButton.setOnClickListener(this);
        selectAllBarButton.setOnClickListener(this);
        compressBarButton.setOnClickListener(this);
        favoritesBarButton.setOnClickListener(this);
    }

    /**
     * The single-file menu is built only while no batch selection is showing and onItemLongClick
     * has set selectedFile. Each item id matches a case in onContextItemSelected.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (bottomBar.getVisibility() == View.GONE && selectedFile != null
                && selectedFile.getFile() != null) {
            menu.setHeaderTitle(R.string.contextmenu);
            menu.add(ContextMenu.NONE, 4, ContextMenu.NONE,
                    R.string.delete);
            menu.add(ContextMenu.NONE, 6, ContextMenu.NONE,
                    R.string.cut);
            menu.add(ContextMenu.NONE, 5, ContextMenu.NONE,
                    R.string.copy);
            boolean extract = false;
            String extension = selectedFile.getFile().getName().toLowerCase();
            // Because of the grouping, this holds exactly when the lowercased name is non-empty
            // and ends in .apk, .jar, .zip, .gz, .tar or .bz2. For example, "Backup.TAR.BZ2"
            // qualifies through .bz2.
            if (!Strings.isEmpty(extension)
                    && (!Strings.isEmpty(extension)
                    && (extension.endsWith(".apk")
                    || extension.endsWith(".jar")
                    || extension.endsWith(".zip")
                    || extension.endsWith(".gz"))
                    || extension.endsWith(".tar")
                    || extension.endsWith(".bz2"))) {
                extract = true;
            }
            if (extract) {
                menu.add(ContextMenu.NONE, 8,
                        ContextMenu.NONE, R.string.extract);
            }
            menu.add(ContextMenu.NONE, 7, ContextMenu.NONE,
                    R.string.send);
            menu.add(ContextMenu.NONE, 1,
                    ContextMenu.NONE, R.string.collection);
            menu.add(ContextMenu.NONE, 3,
                    ContextMenu.NONE, R.string.property);
            menu.add(ContextMenu.NONE, 2,
                    ContextMenu.NONE, R.string.cancel);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Ids 1 to 8 come from onCreateContextMenu. Ids 10 to 15 are the compress choices.
        switch (item.getItemId()) {
        case 4:
            // true marks the delete as a single-file delete.
            showDeleteConfirm(true);
            break;
        case 5:
            pasteSelectedFile(2);
            break;
        case 6:
            pasteSelectedFile(1);
            break;
        case 7:
            if (selectedFile != null && selectedFile.getFile() != null) {
                FileActions.getInstance(this).share(selectedFile.getFile());
            }
            break;
        // Hands the selected file to FileManagerActivity in extract mode, under request code 105.
        case 8:
            hideBottomBar();
            Intent intent = new Intent(this, FileManagerActivity.class);
            intent.putExtra("ExtraExtract", true);
            intent.putExtra("ExtraFile", selectedFile);
            intent.putExtra("ExtraComponent", getComponentName());
            startActivityForResult(intent, 105);
            break;
        // Adds the path to favorites only if no row for it exists yet. After a successful insert,
        // the count is recounted and pushed to the database and to the application adapter's
        // spacing.
        case 1:
            if (selectedFile != null) {
                try {
                    // The lock is shared through AppConstants. It is released in the finally even
                    // if a database call throws.
                    AppConstants.lock.lock();
                    //addFavorites
                    favoritesDb.open();
                    FileInfo item1 = selectedFile;
                    if (item1 != null) {
                        Cursor cursor = favoritesDb.findFavoritesByPath(item1
                                .getFile().getAbsolutePath());
                        if (cursor != null) {
                            if (cursor.getCount() == 0) {
                                long id = favoritesDb
                                        .insertFavorite(item1.getFile()
                                                .getAbsolutePath());
                                // An id greater than 0 means the insert worked. Only then is the
                                // success toast shown and the count refreshed.
                                if (id > 0) {
                                    Toast.makeText(this, R.string.collection_success, Toast.LENGTH_SHORT).show();
                                    Cursor favoriteCursor = favoritesDb
                                            .queryFavorites();
                                    if (favoriteCursor != null) {
                                        int size = favoriteCursor.getCount();
                                        favoritesDb.setFavoritesCount(size);
                                        if (FileManagerApplication
                                                .getAdapter() != null) {
                                            FileManagerApplication
                                                    .getAdapter().setSpacing(size);
                                        }
                                        favoriteCursor.close();
                                    }
                                }
                            } else {
                                Toast.makeText(this, R.string.it_already_exists_in_your_favorites, Toast.LENGTH_SHORT).show();
                            }
                            cursor.close();
                        }
                    }
                    favoritesDb.close();
                } finally {
                    AppConstants.lock.unlock();
                }
            }
            break;
        case 3:
            //display property  dialog
            propertyDialog = new Dialog(this);
            propertyDialog.setTitle(R.string.property);
            propertyView = (View) getLayoutInflater().inflate(
                    R.layout.propertylayout, null);
            propertyDialog.setContentView(propertyView);
            sizeText = (TextView) propertyView.findViewById(R.id.sizeText);
            locationText = (TextView) propertyView
                    .findViewById(R.id.locationText);
            timeText = (TextView) propertyView.findViewById(R.id.timeText);
            readableText = (TextView) propertyView
                    .findViewById(R.id.readableText);
            writableText = (TextView) propertyView
                    .findViewById(R.id.writeableText);
            hiddenText = (TextView) propertyView.findViewById(R.id.hiddenText);
            closePropertyButton = (Button) propertyView
                    .findViewById(R.id.closeProperty);
            closePropertyButton.setOnClickListener(this);
            propertyDialog.getWindow().setLayout(
                    android.app.ActionBar.LayoutParams.MATCH_PARENT,
                    android.app.ActionBar.LayoutParams.WRAP_CONTENT);
            if (selectedFile != null && selectedFile.getFile() != null) {
                locationText.setText(selectedFile.getFile().getAbsolutePath());
                timeText.setText(DateUtil.formatDateTime(selectedFile.getFile()
                        .lastModified()));
                readableText
                        .setText(selectedFile.getFile().canRead() ? R.string.yes
                                : R.string.no);
                writableText
                        .setText(selectedFile.getFile().canWrite() ? R.string.yes
                                : R.string.no);
                hiddenText.setText(selectedFile.getFile().isHidden() ? R.string.yes
                                : R.string.no);
            }
            if (!isFinishing())
                propertyDialog.show();
            propertyTask = new SearchSizeTask(this);
            propertyThread = new Thread(propertyTask);
            propertyThread.start();
            break;
        // Ids 10 to 14 map to compress types 1 to 5.
        case 10:
            openCompressBrowser(1);
            break;
        case 11:
            openCompressBrowser(2);
            break;
        case 12:
            openCompressBrowser(3);
            break;
        case 13:
            openCompressBrowser(4);
            break;
        case 14:
            openCompressBrowser(5);
            break;
        // Id 15 cancels compression by emptying compressList and leaving selection mode.
        case 15:
            compressList.clear();
            hideBottomBar();
            break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        if (compressList != null) {
            compressList.clear();
            compressList = null;
        }
        if (cachedSelection != null) {
            cachedSelection.clear();
            cachedSelection = null;
        }
        System.gc();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Hiding the keyboard and cancelling the search before reading the row stops more results
        // from reaching the list.
        hideKeyboard();
        cancelSearch();
        selectedFile = (FileInfo) adapter.getItem(position);
        if (selectedFile != null) {
            // Folders open in FileManagerActivity through a file URI under request code 102. Files
            // are passed as message 3 to the handler.
            if (selectedFile.getFile().isDirectory()) {
                Intent data = new Intent(this, FileManagerActivity.class);
                data.putExtra("ExtraOpenFile", true);
                data.setData(Uri.fromFile(selectedFile.getFile()));
                startActivityForResult(data, 102);
            } else {
                //open the selected file
                HandlerUtil.sendMessageWithObj(handler, 3,
                        selectedFile.getFile());
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        cancelSearch();
        selectedFile = (FileInfo) adapter.getItem(position);
        return false;
    }

    /**
     * Fills an apk item's icon, label, package name, versionCode and versionName from an archive
     * that is not installed. It builds a separate AssetManager through reflection (addAssetPath)
     * and wraps it in Resources. Any failure, including a null PackageInfo for an unreadable
     * archive, lands in the catch and marks the item failed so it is not retried.
     */
    public final void loadApkInfo(int position, FileInfo fileInfo) {
        PackageManager packageManager = getPackageManager();
        //PackageInfo get info about package
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(
                fileInfo.getFile().getAbsolutePath(),
                PackageManager.GET_ACTIVITIES);
        try {
            //create an AssetManager that reads the archive's resources
            String  pathInfo = fileInfo.getFile().getAbsolutePath();
            Object pm;
            Class<?> amClass = Class.forName("android.content.res.AssetManager");
            Constructor<?> cons = amClass.getConstructor();
            pm = cons.newInstance();

            Method assmr = amClass.getDeclaredMethod("addAssetPath", String.class);
            assmr.invoke(pm, pathInfo);

            Class<Resources> c = Resources.class;
            Resources res = getResources();

            Constructor<Resources> newCon = c.getConstructor(amClass, res.getDisplayMetrics().getClass(),res.getConfiguration().getClass());

            Resources m = newCon.newInstance(pm, res.getDisplayMetrics(), res.getConfiguration());

            if (fileInfo != null) {
                ApplicationInfo appInfo = packageInfo.applicationInfo;

                // The icon and label are looked up in the archive's own Resources, not in the
                // app's.
                fileInfo.setIcon(m.getDrawable(appInfo.icon));

                // A labelRes of 0 makes getString throw, so the item is then marked failed.
                fileInfo.setTitle(m.getString(appInfo.labelRes));

                fileInfo.setDescription(appInfo.packageName);

                //type 's value is package 's versionCode
                fileInfo.setType(packageInfo.versionCode);

                fileInfo.setLabel(packageInfo.versionName);

                adapter.replaceItem(position, fileInfo);
            } else {
                fileInfo.markLoadFailed();
                adapter.replaceItem(position, fileInfo);
            }
        } catch (Exception e) {
            fileInfo.markLoadFailed();
            adapter.replaceItem(position, fileInfo);
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent e) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            return true;
        }
        // Any other key while the field is empty cancels the search, drops queued results, posts
        // the finish message and clears the list. Returning false lets the EditText handle the key
        // as usual.
        if (Strings.isEmpty(searchEdit.getText().toString())) {
            if (searchTask != null) {
                searchTask.cancel();
            }
            handler.removeMessages(1);
            HandlerUtil.sendEmptyMessage(handler, 10);
            //this method execute in UI Thread
            adapter.clearItems();
        }
        return false;
    }

    /**
     * Back first leaves selection mode if the bar is showing and consumes the key. Otherwise it
     * cancels the search, finishes the activity and falls through to super. The search key toggles
     * the keyboard.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bottomBar.getVisibility() == View.VISIBLE) {
                adapter.deselectAll();
                bottomBarLayoutParams.bottomMargin = 0;
                listView.setLayoutParams(bottomBarLayoutParams);
                bottomBar.setVisibility(View.GONE);
                return true;
            }
            if (searchTask != null) {
                searchTask.cancel();
            }
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows an alert asking the user to mount the sdcard. Its OK button uses a no-op listener.
     */
    protected final void showSdcardWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.sdcard);
        builder.setMessage(R.string.make_sure_your_sdcard_mounts_to_your_mobile_phone);
        builder.setPositiveButton(android.R.string.ok,
                new SearchDialogNoOpListener(this));
        if (!isFinishing())
            builder.show();
    }

    /**
     * The range is always recorded. Before the first scroll-state change, and once the search is
     * complete with thumbnails on, showing the top of the list queues message 16 for the visible
     * rows.
     */
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        // The sum check is true whenever visibleItemCount is positive. For example, 0 and 9 give 9
        // > 0.
        if (!scrolling && firstVisibleItem == 0
                && (firstVisibleItem + visibleItemCount) > firstVisibleItem
                && searchComplete && AppConstants.showThumbnails) {
            HandlerUtil.sendMessageWithArgs(handler, 16,
                    firstVisibleItem, visibleItemCount);
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // This flag is never cleared, so the first-screen request in onScroll stops for good from
        // here on.
        scrolling = true;
        // Visible icons are loaded when scrolling settles. While the list is moving, pending
        // thumbnail message 16 is removed.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                && (firstVisibleItem + visibleItemCount) > firstVisibleItem
                && searchComplete && AppConstants.showThumbnails) {
            HandlerUtil.sendMessageWithArgs(handler, 16,
                    firstVisibleItem, visibleItemCount);
        } else {
            handler.removeMessages(16);
        }
    }

    public void afterTextChanged(final Editable s) {
        //nothing to do
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        //nothing to do
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Cleared on every change, so icon loading waits for onFinish of the new search.
        searchComplete = false;
        final String keyword = s.toString();
        // A non-empty keyword starts a fresh CategorySearch over searchRoot with the current
        // filter, but only if StorageUtils reports the sdcard available.
        if (!Strings.isEmpty(keyword)) {
            if(StorageUtils.isSdcardAvailable()) {
                //准备文件搜索
                if (searchTask == null) {
                    handler.removeMessages(1);
                    adapter.clearItems();
                    //注册自身当监听器，并且进行搜索
                    searchTask = new CategorySearch(this, keyword, searchRoot, this, filterType);
                    searchResultsText.setVisibility(View.GONE);
                } else {
                    // Queued results are removed before and after cancel, and the list is cleared
                    // before the new task is built, so results from the old keyword cannot mix in.
                    handler.removeMessages(1);
                    searchTask.cancel();
                    handler.removeMessages(1);
                    searchTask = null;
                    adapter.clearItems();
                    searchTask = new CategorySearch(this, keyword, searchRoot, this, filterType);
                    searchResultsText.setVisibility(View.GONE);
                }
            }
        } else {
            // An emptied field clears the list and cancels the task but keeps the reference. The
            // next keyword therefore goes through the cancel-and-replace branch.
            handler.removeMessages(1);
            adapter.clearItems();
            if (searchTask != null) {
                searchTask.cancel();
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.searchEdit:
            // Tapping the search field leaves selection mode.
            if (bottomBar.getVisibility() == View.VISIBLE) {
                hideBottomBar();
            }
            break;
        case R.id.sendBarButton:
            ArrayList<FileInfo> sendFileList = adapter.getCheckedFiles();
            if (sendFileList.isEmpty()) {
                Toast.makeText(this, R.string.the_selected_folder_does_not_file, Toast.LENGTH_SHORT).show();
            } else {
                FileActions.getInstance(this).shareFiles(sendFileList);
                //Hides activity's bottom navigation bar.
                hideBottomBar();
            }
            break;
        case R.id.favoritesBarButton:
            // The progress dialog shows while a new SearchIndexUpdateTask runs on its own thread.
            // Any earlier task is cancelled first.
            if (!isFinishing())
                favoritesProgressDialog.show();
            if (favoritesTask != null) {
                favoritesTask.cancel();
            }
            favoritesTask = new SearchIndexUpdateTask(this);
            new Thread(favoritesTask).start();
            break;
        case R.id.compressBarButton:
            // Compress
            compressList = adapter.getCheckedFiles();
            compressBarButton.showContextMenu();
            break;
        // Like hideBottomBar, but it also removes the bar's touch listener.
        case R.id.cancelBarButton:
            bottomBarLayoutParams.bottomMargin = 0;
            listView.setLayoutParams(bottomBarLayoutParams);
            bottomBar.setVisibility(View.GONE);
            adapter.deselectAll();
            bottomBar.setOnTouchListener(null);
            scrollLeftImage.setVisibility(View.GONE);
            scrollRightImage.setVisibility(View.GONE);
            break;
        case R.id.cutBarButton:
            pasteSelection(1);
            break;
        case R.id.copyBarButton:
            pasteSelection(2);
            break;
        case R.id.selectAllBarButton:
            adapter.selectAll();
            break;
        case R.id.delectBarButton:
            showDeleteConfirm(false);
            break;
        case R.id.filterLinearLayout:
            Statistics.getInstance(this).reportEvent(
                    "Enter OnClick", "Search Filter");
            // The current filterType is preselected. SearchSortListener receives the new choice.
            AlertDialog.Builder filterDialog = new AlertDialog.Builder(this);
            filterDialog.setSingleChoiceItems(getResources().getStringArray(
                    R.array.filtersearch), filterType, new SearchSortListener(
                    this));
            filterDialog.setTitle(R.string.search_filter);
            if (!isFinishing()) {
                filterDialog.show();
            }
            break;
        case R.id.searchCloseImage:
            // A running search is cancelled. A finished one, or none at all, only hides the
            // progress and close indicators and shows or hides the no-results text.
            boolean cancel = searchTask != null ? !searchTask.isFinished()
                    : false;
                if (cancel) {
                    cancelSearch();
                } else {
                    searchProgressBar.setVisibility(View.GONE);
                    searchCloseImage.setVisibility(View.GONE);
                    if (adapter.getCount() == 0
                            && searchTask != null
                            && searchTask.isFinished()) {
                        searchResultsText.setVisibility(View.VISIBLE);
                    } else {
                        searchResultsText.setVisibility(View.GONE);
                    }
                }
            break;
        case R.id.closeDeleteButton:
            // Calls onRefresh on the running delete job before the dialog is dismissed and
            // selection mode ends.
            if (operationTask != null) {
                operationTask.onRefresh();
            }
            if (!isFinishing()) {
                deleteProgressDialog.dismiss();
            }
            hideBottomBar();
            break;
        case R.id.closeProperty:
            if (propertyDialog != null) {
                // The size task is cancelled before the dialog is dismissed.
                if (propertyTask != null) {
                    propertyTask.cancel();
                }
                if (!isFinishing())
                    propertyDialog.dismiss();
            }
            break;
        }
    }

    /**
     * Leaves selection mode: clears every check, removes the list's bottom margin and hides the
     * bar and both arrows. The bar's touch listener is left in place.
     */
    public final void hideBottomBar() {
        adapter.deselectAll();
        bottomBarLayoutParams.bottomMargin = 0;
        listView.setLayoutParams(bottomBarLayoutParams);
        bottomBar.setVisibility(View.GONE);
        scrollLeftImage.setVisibility(View.GONE);
        scrollRightImage.setVisibility(View.GONE);
    }

    /**
     * Deletes selectedFile on a new thread behind the progress dialog. The previous job's
     * onRefresh is called before the field is replaced, and the dialog's back key is routed to the
     * new job. Selection mode ends even when no file is selected.
     */
    protected final void operateOnSelectedFile() {
        if (selectedFile != null && selectedFile.getFile() != null) {
            if (operationTask != null) {
                operationTask.onRefresh();
            }
            deleteText.setText(R.string.processing);
            ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
            fileList.add(selectedFile);
            // The activity is passed as the DeleteCallback, so deletions come back through
            // onItemDeleted and onFileDeleted.
            operationTask = new DeleteRunnable(fileList, this,
                    favoritesDb, application);
            deleteProgressDialog.setBackKeyListener(operationTask);
            if (!isFinishing()) {
                deleteProgressDialog.show();
            }
            operationThread = new Thread(operationTask);
            operationThread.start();
        }
        hideBottomBar();
    }

    /**
     * Deletes every checked row the same way. With nothing checked, it only shows a toast and
     * leaves selection mode.
     */
    protected final void operateOnSelection() {
        ArrayList<FileInfo> fileList = adapter.getCheckedFiles();
        if (fileList.isEmpty()) {
            Toast.makeText(this, R.string.list_is_empty, Toast.LENGTH_SHORT).show();
        } else {
            operationTask = new DeleteRunnable(fileList, this,
                    favoritesDb, application);
            // The thread is created before the dialog shows and started only after it.
            operationThread = new Thread(operationTask);
            deleteProgressDialog.setBackKeyListener(operationTask);
            if (!isFinishing()) {
                deleteProgressDialog.show();
            }
            operationThread.start();
        }
        hideBottomBar();
    }

    @Override
    public void onSearchStart() {
        // The search start is reported as message 11.
        HandlerUtil.sendEmptyMessage(handler, 11);
    }

    @Override
    public void onItemDeleted(FileInfo fileInfo) {
        // A removed list item goes to the handler as message 9, and a deleted path as message 7 in
        // onFileDeleted.
        HandlerUtil.sendMessageWithObj(handler, 9,
                fileInfo);
    }

    @Override
    public void onFileDeleted(String path) {
        HandlerUtil.sendMessageWithObj(handler, 7, path);
    }

    @Override
    public void onResult(FileInfo fileInfo) {
        //display file in search
        HandlerUtil.sendMessageWithObj(handler, 1, fileInfo);
    }

    public void onFinish() {
        // The flag is set right away, before the handler sees message 10, so scroll events that
        // arrive next can already load icons.
        searchComplete = true;
        HandlerUtil.sendEmptyMessage(handler, 10);
    }

    public void onProgress(int progress) {

        // The progress value travels as the message's argument under number 8.
        HandlerUtil.sendMessageWithArg(handler, 8, progress);

    }

    /**
     * Stops the search and hides the keyboard together.
     */
    public void onReset() {
        cancelSearch();
        hideKeyboard();
    }

    /**
     * true enters selection mode: the list's bottom margin becomes the bar's layout height, and
     * the bar shows and takes touches. On narrow screens the right arrow hints that there are more
     * buttons. false undoes all of this.
     */
    public void onToggle(boolean isStart) {
        if (isStart) {
            bottomBarLayoutParams.bottomMargin = bottomBar.getLayoutParams().height;
            listView.setLayoutParams(bottomBarLayoutParams);
            bottomBar.setVisibility(View.VISIBLE);
            bottomBar.setOnTouchListener(this);
            if (!wideScreen) {
                scrollRightImage.setVisibility(View.VISIBLE);
                scrollLeftImage.setVisibility(View.GONE);
            }
        } else {
            bottomBarLayoutParams.bottomMargin = 0;
            listView.setLayoutParams(bottomBarLayoutParams);
            bottomBar.setVisibility(View.GONE);
            bottomBar.setOnTouchListener(null);
            if (!wideScreen) {
                scrollRightImage.setVisibility(View.GONE);
                scrollLeftImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * On each finger lift, the bar pages right on narrow screens. If it moved, the right arrow
     * stays. If it was already at the end, the left arrow shows instead. Returning false keeps the
     * bar's own touch scrolling.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!wideScreen) {
                boolean scrolled = bottomBar.pageScroll(View.FOCUS_RIGHT);
                if (scrolled) {
                    scrollRightImage.setVisibility(View.VISIBLE);
                    scrollLeftImage.setVisibility(View.GONE);
                } else {
                    scrollRightImage.setVisibility(View.GONE);
                    scrollLeftImage.setVisibility(View.VISIBLE);
                }
            }
        }
        return false;
    }
}
