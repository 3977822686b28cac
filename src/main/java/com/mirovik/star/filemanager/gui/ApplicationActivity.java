/*
 * An Android screen that lists installed applications, lets the user filter them to all, system or
 * third-party, flip the sort order, narrow them by a typed name, and open a per-app menu to view
 * details, run or uninstall. onCreate wires the views, restores sort settings from shared
 * preferences, shows a loading dialog, registers a receiver for package add/remove broadcasts and
 * starts a loader on its own thread. Search results and icon-loading requests are passed as
 * messages through the handler rather than acted on directly. The full list lives in appList; the
 * adapter shows either that same list or a filtered copy, ordered by a comparator rebuilt from
 * sortType and sortOrder.
 */
package com.mirovik.star.filemanager.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mirovik.star.filemanager.FileManagerApplication;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.AppItem;
import com.mirovik.star.filemanager.adapter.AppListAdapter;
import com.mirovik.star.filemanager.adapter.NameComparator;
import com.mirovik.star.filemanager.adapter.SpinnerAdapter;
import com.mirovik.star.filemanager.adapter.SpinnerItem;
import com.mirovik.star.filemanager.analytics.Statistics;
import com.mirovik.star.filemanager.task.FileSearch;
import com.mirovik.star.filemanager.task.ImageJob;
import com.mirovik.star.filemanager.task.RefreshListener;
import com.mirovik.star.filemanager.task.ResultListener;
import com.mirovik.star.filemanager.ui.BackAwareDialog;
import com.mirovik.star.filemanager.util.HandlerUtil;
import com.mirovik.star.filemanager.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * This class displays a list of installed
 * applications that can be manipulated.
 */
public class ApplicationActivity extends Activity implements TextWatcher,
        View.OnClickListener, View.OnKeyListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        AdapterView.OnItemSelectedListener, RefreshListener,
        ResultListener {
    /**
     * Public and static, so one map is shared by every instance of this screen; nothing shown here
     * reads or writes it.
     */
    public static HashMap cache = new HashMap();
    private LinearLayout searchLayout;
    private LinearLayout moreLayout;
    private InputMethodManager inputMethodManager;
    private EditText searchEdit;
    private LinearLayout topBarLayout;
    private FileSearch filterTask;
    /**
     * Set from onTextChanged to appList while a name search runs, or to a copy of the adapter's
     * items once the text is cleared.
     */
    private List filteredList;
    private boolean showLabels;
    private TranslateAnimation enterAnimation;
    private TranslateAnimation exitAnimation;
    private int screenWidth;
    BackAwareDialog loadingDialog;
    private TextView loadingText;
    private View loadingView;
    private LinearLayout sortLayout;
    private LinearLayout sortTypeLayout;
    private LinearLayout searchImageLayout;
    private TextView sortText;
    /**
     * Last values seen in onScroll, reused by onScrollStateChanged when scrolling stops, because
     * that callback gets no positions of its own.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    /**
     * Set by onScrollStateChanged and cleared by scrollToPosition; while it is set, onScroll stops
     * posting icon requests and only the idle state posts them.
     */
    protected boolean scrolling;
    /**
     * The complete loaded list, never filtered in place; applyFilter and search derive the shown
     * items from it.
     */
    List appList;
    ListView listView;
    AppListAdapter appAdapter;
    private Spinner sortSpinner;
    private List sortItems;
    private SpinnerAdapter sortSpinnerAdapter;
    /**
     * Index of the chosen choice in the filter dialog: 0 all, 1 system, 2 third-party; it also
     * preselects that choice when the dialog reopens.
     */
    int filterType;
    NameComparator comparator;
    private SharedPreferences prefs;
    private ImageView sortTypeImage;
    private ImageView sortImage;
    /**
     * The row last clicked or long-pressed; the context menu and its actions read it, so it must
     * be set before the menu opens.
     */
    private AppItem selectedItem;
    ImageJob loader;
    private Thread loaderThread;
    /**
     * Copied from filterType by applyFilter; addPackage reads it to know which filter is in force.
     */
    int listMode;
    private Button backButton;
    private IntentFilter packageFilter;
    private PackageReceiver packageReceiver;
    private boolean showThumbs;
    FileManagerApplication app;
    private final String tag = "ApplicationActivity";
    /**
     * sortOrder is toggled between 0 and 1 by the sort button; both values are saved in onStop and
     * read back in onCreate.
     */
    int sortType, sortOrder;
    protected int savedPosition;
    Handler handler;

    /**
     * Sets defaults and creates the handler before onCreate runs, so callbacks that post messages
     * always find one; onCreate later replaces the sort values with the saved preferences.
     */
    public ApplicationActivity() {
        sortType = 0;
        sortOrder = 0;
        savedPosition = 0;
        handler = new ActivityHandler(this);
    }

    /**
     * Loads the icons still missing for the given range of list positions.
     */
    static void loadIcons(ApplicationActivity activity, int start, int count) {
        // Clamps the range to the adapter size, e.g. start 10, count 8 and 15 items give end 18
        // and limit 15, so only positions 10 to 14 are visited.
        int end = count + start;
        int limit = end > activity.appAdapter.getCount() ? activity.appAdapter.getCount() : end;
        for (; start < limit; start++) {
            AppItem item = (AppItem) activity.appAdapter.getItem(start);
            // Only rows still without an icon are loaded, so repeated calls for the same visible
            // range cost no extra icon loads.
            if (item != null && item.icon == null) {
                item.icon = item.info.loadIcon(activity.getPackageManager());
                // Writing the item back through the adapter lets it refresh that row with the new
                // icon.
                activity.appAdapter.replaceItem(start, item);
            }
        }
    }

    /**
     * Removes the entry of an uninstalled package from the list.
     */
    static void removePackage(ApplicationActivity activity, String packageName) {
        if (!Strings.isEmpty(packageName)) {
            // Broadcast data comes as a URI such as "package:foo.bar"; cutting the 8 characters of
            // the "package:" prefix leaves "foo.bar".
            if (packageName.startsWith("package:")) {
                packageName = packageName.substring(8, packageName.length());
            }
            Iterator iterator = activity.appAdapter.getItems().iterator();
            AppItem found;
            // Linear scan over the shown items: it ends with found set to the first non-null item
            // whose package matches, or to null once the iterator runs out.
            do {
                if (!iterator.hasNext()) {
                    found = null;
                    break;
                }
                found = (AppItem) iterator.next();
            } while (found == null || !packageName.equals(found.info.activityInfo.packageName));
            if (found != null) {
                // The entry is removed from both the shown list and the full list, so later
                // filtering or clearing the search does not bring it back.
                activity.appAdapter.removeItem(found);
                activity.appList.remove(found);
                Collections.sort(activity.appList, activity.comparator);
                // Both lists are re-sorted; when the adapter shows appList itself this sorts the
                // same list twice, which leaves the result unchanged.
                Collections.sort(activity.appAdapter.getItems(), activity.comparator);
                if (FileManagerApplication.getAdapter() != null) {
                    // The shared adapter, if present, is given the current count of all installed
                    // packages, not the count of listed items.
                    List<PackageInfo> installedPackages = activity.getPackageManager().getInstalledPackages(0);
                    FileManagerApplication.getAdapter().setPaddingRight(installedPackages.size());
                }
            }
        }
    }

    /**
     * Adds the entry of a newly installed package to the list.
     */
    static void addPackage(ApplicationActivity activity, String packageName) {
        // Same prefix stripping as removePackage, so both a bare package name and a "package:" URI
        // string are accepted.
        if (!Strings.isEmpty(packageName)) {
            if (packageName.startsWith("package:")) {
                packageName = packageName.substring(8, packageName.length());
            }
            Log.e("packageName", "packageName=" + packageName);
            // Same search as removePackage; a package already present in the list is not added a
            // second time.
            Iterator iterator = activity.appAdapter.getItems().iterator();
            AppItem found;
            do {
                if (!iterator.hasNext()) {
                    found = null;
                    break;
                }
                found = (AppItem) iterator.next();
            } while (found == null || !packageName.equals(found.info.activityInfo.packageName));
            if (found == null) {
                try {
                    // The new package is looked up by its launcher entry, as the loader lists them.
                    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
                    // If the package has no launcher activity, get(0) throws, the catch below
                    // swallows it, and nothing is added.
                    ResolveInfo info = activity.getPackageManager().queryIntentActivities(launcher, 0).get(0);
                    found = new AppItem(info.loadLabel(activity.getPackageManager()).toString(), info);
                    String label = found.label;
                    // Whatever the current list mode, a new item carrying the resolved label and
                    // activity is added to the adapter.
                    if (activity.listMode == 1 && (found.info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        activity.appAdapter.addItem(new AppItem(label, found.info));
                    } else if (activity.listMode == 2 && (found.info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        activity.appAdapter.addItem(new AppItem(label, found.info));
                    } else {
                        activity.appAdapter.addItem(new AppItem(label, found.info));
                    }
                    // With no filter or search the adapter shows appList itself, which holds it now.
                    if (activity.appList != activity.appAdapter.getItems()) {
                        activity.appList.add(found);
                    }
                    // Both lists are re-sorted so the new entry lands in its ordered place under
                    // the current comparator.
                    Collections.sort(activity.appList, activity.comparator);
                    Collections.sort(activity.appAdapter.getItems(), activity.comparator);
                    if (FileManagerApplication.getAdapter() != null) {
                        List<PackageInfo> installedPackages = activity.getPackageManager().getInstalledPackages(0);
                        FileManagerApplication.getAdapter().setPaddingRight(installedPackages.size());
                    }
                } catch (Exception exception) {
                }
            }
        }
    }

    /**
     * Maps sortOrder 1 to the descending image with the ascending label, and 0 to the ascending
     * image with the descending label; any other value leaves the indicator untouched.
     */
    private void updateSortIndicator() {
        if (sortOrder == 1) {
            sortImage
                    .setImageResource(R.drawable.descendingselector);
            sortText.setText(R.string.ascending);
            return;
        }
        if (sortOrder == 0) {
            sortImage
                    .setImageResource(R.drawable.ascendingselector);
            sortText.setText(R.string.descending);
            return;
        } else {
            return;
        }
    }

    /**
     * Clearing the text fires onTextChanged with an empty string, which cancels any running filter
     * task and shows the full list again.
     */
    private void hideSearch() {
        searchEdit.setText("");
        Collections.sort(appList, comparator);
        appAdapter.updateItems(appList);
        // The top bar slides back in from the right edge while the search bar leaves to the left,
        // each over 100 ms across the screen width measured in onCreate.
        enterAnimation = new TranslateAnimation(screenWidth, 0.0f, 0.0f, 0.0f);
        enterAnimation.setDuration(100L);
        exitAnimation = new TranslateAnimation(0.0f, -screenWidth, 0.0f, 0.0f);
        exitAnimation.setDuration(100L);
        topBarLayout.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);
        searchLayout.setAnimation(exitAnimation);
        topBarLayout.setAnimation(enterAnimation);
        topBarLayout.startLayoutAnimation();
        searchLayout.startLayoutAnimation();
        // The soft keyboard is closed because the search field that held it is now hidden.
        inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Resets filterType to 0, so the next filter dialog opens on the first choice, and shows the
     * full sorted list before typing begins.
     */
    private void showSearch() {
        filterType = 0;
        inputMethodManager.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
        searchEdit.requestFocus();
        // The mirror of hideSearch: the search bar enters from the left while the top bar leaves
        // to the right.
        enterAnimation = new TranslateAnimation(-screenWidth, 0.0f, 0.0f, 0.0f);
        enterAnimation.setDuration(100L);
        exitAnimation = new TranslateAnimation(0.0f, screenWidth, 0.0f, 0.0f);
        exitAnimation.setDuration(100L);
        searchLayout.startAnimation(enterAnimation);
        topBarLayout.startAnimation(exitAnimation);
        searchLayout.startLayoutAnimation();
        topBarLayout.startLayoutAnimation();
        Collections.sort(appList, comparator);
        appAdapter.updateItems(appList);
        // Emptying the field clears any earlier query through onTextChanged before the search bar
        // becomes visible.
        searchEdit.setText("");
        searchLayout.setVisibility(View.VISIBLE);
        topBarLayout.setVisibility(View.GONE);
    }

    /**
     * Shows all, only system or only third-party applications depending on the chosen filter.
     */
    static void applyFilter(ApplicationActivity activity) {
        // Reads filterType and rebuilds the comparator from the current sortType and sortOrder, so
        // the result follows the latest sort choice; a filterType other than 0, 1 or 2 changes
        // nothing.
        Statistics.getInstance(activity).reportEvent("Enter OnClick", "Filter");
        if (activity.loader != null) {
            activity.loader.onRefresh();
        }
        if (activity.filterType == 0) {
            activity.listMode = 0;
            activity.comparator = new NameComparator(activity.sortType, activity.sortOrder);
            Collections.sort(activity.appList, activity.comparator);
            // With no filter the adapter is handed appList itself, which is why addPackage checks
            // for list identity before adding to appList.
            activity.appAdapter.setItems(activity.appList);
            activity.listView.setAdapter(activity.appAdapter);
        } else if (activity.filterType == 1) {
            activity.listMode = 1;
            // A fresh list keeps appList complete, so switching back to all needs no reload.
            List list = new ArrayList();
            for (Object entry : activity.appList) {
                AppItem item = (AppItem) entry;
                // This keeps system applications only.
                if ((item.info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    list.add(item);
                }
            }
            activity.comparator = new NameComparator(activity.sortType, activity.sortOrder);
            Collections.sort(list, activity.comparator);
            activity.appAdapter.setItems(list);
            // Setting the adapter again makes the list view redraw from the new items.
            activity.listView.setAdapter(activity.appAdapter);
        } else if (activity.filterType == 2) {
            activity.listMode = 2;
            List list = new ArrayList();
            for (Object entry : activity.appList) {
                AppItem item = (AppItem) entry;
                if ((item.info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    list.add(item);
                }
            }
            activity.comparator = new NameComparator(activity.sortType, activity.sortOrder);
            Collections.sort(list, activity.comparator);
            activity.appAdapter.setItems(list);
            activity.listView.setAdapter(activity.appAdapter);
        }
    }

    @Override
    public final void onRefresh() {
        // When the loading dialog is still up and the screen is not finishing, the dialog is
        // closed and the screen is left as if back were pressed.
        if (loader != null) {
            loader.onRefresh();
        }
        if (loadingDialog != null && loadingDialog.isShowing()
                && isFinishing() == false) {
            loadingDialog.dismiss();
            onBackPressed();
        }
    }

    protected final void scrollToPosition(int i) {
        // Out-of-range positions are ignored; clearing scrolling first lets the onScroll that
        // follows setSelection post an icon request for the new range.
        if (i < appAdapter.getCount()) {
            scrolling = false;
            listView.setSelection(i);
        }
    }

    @Override
    public final void onResult(List list) {
        // The results are not applied here; they travel to the handler under message code 4 with
        // the list as the object.
        HandlerUtil.sendMessageWithObj(handler,
                4, list);

    }

    public void afterTextChanged(Editable editable) {

    }

    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {

    }

    @Override
    public void onClick(View view) {
        if (loader != null) {
            loader.onRefresh();
        }
        // The filter dialog shows three choices with the current filterType checked;
        // AppChoiceClickListener handles the pick.
        if (view.getId() == R.id.sortTypeLinearLayout) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ApplicationActivity.this);
            builder.setSingleChoiceItems(new String[]{
                    getString(R.string.all), getString(R.string.system),
                    getString(R.string.third_party)
            }, filterType, new AppChoiceClickListener(this));
            builder.setTitle(R.string.choose_sort_type);
            if (isFinishing() == false) {
                builder.show();
            }
        } else if (view.getId() == R.id.sortLinearLayout) {
            // Toggles between the two orders and shows a toast naming the new one.
            if (sortOrder == 1) {
                sortOrder = 0;
                Toast.makeText(ApplicationActivity.this,
                        R.string.switch_to_the_descending, Toast.LENGTH_SHORT)
                        .show();
            } else {
                sortOrder = 1;
                Toast.makeText(ApplicationActivity.this,
                        R.string.switch_to_the_ascending, Toast.LENGTH_SHORT)
                        .show();
            }
            int i = sortType;
            int j = sortOrder;
            updateSortIndicator();
            // Only the adapter's items are re-sorted here; appList keeps its order until a later
            // sort, such as opening or closing search, uses this comparator.
            comparator = new NameComparator(i, j);
            appAdapter.setSortOptions(i, j, showLabels);
            Collections.sort(appAdapter.getItems(), comparator);
            listView.setAdapter(appAdapter);
        } else if (view.getId() == R.id.backButton) {
            // The keyboard is hidden first so it does not stay open over the screen being returned
            // to.
            inputMethodManager.hideSoftInputFromWindow(
                    searchEdit.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            onBackPressed();
        } else if (view.getId() == R.id.moreLinearLayout) {
            hideSearch();
        } else if (view.getId() == R.id.searchImageLinearLayout) {
            showSearch();
        } else if (view.getId() == R.id.searchEdit) {
            Statistics.getInstance(ApplicationActivity.this).reportEvent(
                    "Enter OnClick", "Secondary More");
        }
    }

    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Both orientation branches are empty, so a rotation only runs the superclass handling.
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE
                || getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) ;
    }

    /**
     * The menu ids match those added in onCreateContextMenu: 20 details, 21 run, 22 uninstall; the
     * cancel id 2 and any other id just fall through to the superclass.
     */
    public boolean onContextItemSelected(MenuItem menuitem) {
        switch (menuitem.getItemId()) {
            default:
                break;

            case 22:
                if (selectedItem != null) {
                    try {
                        // Builds a "package:" URI from the package name for the delete intent; if
                        // starting it throws, a toast reports that the app cannot be uninstalled.
                        Uri uri = Uri.parse((new StringBuilder()).append("package:")
                                .append(
                                        selectedItem.info.activityInfo.packageName)
                                .toString());
                        Intent intent = new Intent(Intent.ACTION_DELETE, uri);
                        startActivity(intent);
                    } catch (Exception exception) {
                        Toast.makeText(
                                this,
                                getString(R.string.can_not_uninstall), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case 20:
                if (selectedItem != null) {
                    // The uid is read but the intents below use only the package name.
                    int i = selectedItem.info.activityInfo.applicationInfo.uid;
                    String s = selectedItem.info.activityInfo.packageName;
                    // Two candidate detail screens are built; each is resolved through the package
                    // manager, and the first one that resolves is started.
                    Intent intent1 = new Intent("android.intent.action.VIEW");
                    intent1.setClassName(
                            "com.android.settings",
                            "com.android.settings.InstalledAppDetails");
                    intent1.putExtra(
                            "com.android.settings.ApplicationPkgName", s);
                    intent1.putExtra("pkg", s);
                    intent1.setFlags(0x10000000);
                    List<ResolveInfo> list = getPackageManager().queryIntentActivities(
                            intent1, 0);
                    Intent intent2 = new Intent(
                            "android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent2.setData(Uri.fromParts("package", s, null));
                    intent2.setFlags(0x10000000);
                    intent2.setClassName(
                            "com.android.settings",
                            "com.android.settings.applications.InstalledAppDetails");
                    List<ResolveInfo> list1 = getPackageManager().queryIntentActivities(
                            intent2, 0);
                    // If neither intent resolves to any activity, no activity is started and a
                    // toast is shown instead.
                    if (list.size() > 0) {
                        startActivity(intent1);
                    } else if (list1.size() > 0) {
                        startActivity(intent2);
                    } else {
                        Toast.makeText(
                                this,
                                getString(R.string.can_not_run_this_app), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case 21:
                if (selectedItem != null) {
                    try {
                        // A package without a launch intent gives null, and the menu then does
                        // nothing; a failure while starting shows a toast.
                        Intent intent = getPackageManager()
                                .getLaunchIntentForPackage(selectedItem.info.activityInfo.packageName);
                        if (intent != null) {
                            intent.addFlags(0x10000000);
                            startActivity(intent);
                        }
                    } catch (Exception exception1) {
                        Toast.makeText(this, getString(R.string.can_not_run_this_app), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

        }

        return super.onContextItemSelected(menuitem);
    }

    /**
     * Sets up views, listeners and saved settings before the loader starts, because the loader
     * thread works on appList and the adapter set up here.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.applicationlayout);
        app = (FileManagerApplication) getApplication();
        appList = new ArrayList();
        sortLayout = (LinearLayout) findViewById(R.id.sortLinearLayout);
        sortTypeLayout = (LinearLayout) findViewById(R.id.sortTypeLinearLayout);
        searchImageLayout = (LinearLayout) findViewById(R.id.searchImageLinearLayout);
        sortText = (TextView) findViewById(R.id.sortTextView);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        loadingDialog = new BackAwareDialog(this, R.style.LoadingDialog);
        loadingView = getLayoutInflater().inflate(R.layout.loadingapplayout,
                null);
        loadingText = (TextView) loadingView.findViewById(R.id.apploadText);
        loadingDialog.setContentView(loadingView);
        loadingDialog.getWindow().setLayout(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        getWindow().setSoftInputMode(
                android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemLongClickListener(this);
        appAdapter = new AppListAdapter(app.getApplicationContext());
        // Saved values: "AppPos" defaults to 0, "showlabels" to true, "AppSortType" to 0 and
        // "AppSortId" to 1, the last holding the sort order.
        savedPosition = prefs.getInt("AppPos", 0);
        showLabels = prefs.getBoolean("showlabels", true);
        sortType = prefs.getInt("AppSortType", 0);
        sortOrder = prefs.getInt("AppSortId", 1);
        appAdapter
                .setSortOptions(sortType, sortOrder, showLabels);
        comparator = new NameComparator(sortType, sortOrder);
        listView.setAdapter(appAdapter);
        screenWidth = getWindow().getWindowManager().getDefaultDisplay()
                .getWidth();
        topBarLayout = (LinearLayout) findViewById(R.id.topBarLinearLayout);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        searchEdit = (EditText) findViewById(R.id.searchEdit);
        searchEdit.setOnClickListener(this);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnKeyListener(this);
        searchLayout = (LinearLayout) findViewById(R.id.searchLinearLayout);
        searchImageLayout = (LinearLayout) findViewById(R.id.searchImageLinearLayout);
        searchImageLayout.setOnClickListener(this);
        moreLayout = (LinearLayout) findViewById(R.id.moreLinearLayout);
        moreLayout.setOnClickListener(this);
        packageReceiver = new PackageReceiver(ApplicationActivity.this);
        // Listens for both package additions and removals; package broadcasts carry "package:"
        // data URIs, so without the data scheme the filter would not match them.
        packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");
        showThumbs = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("showthumb", true);
        backButton = (Button) findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        overridePendingTransition(R.anim.fly_right,
                R.anim.fly_out_left);
        sortItems = new ArrayList();
        sortSpinner = (Spinner) findViewById(R.id.appSpinner);
        // The spinner is filled from a string array but starts disabled, and its selection
        // callback does nothing.
        sortSpinner.setEnabled(false);
        String[] as = getResources().getStringArray(R.array.sortapp);
        for (int i = 0; i < as.length; i++) {
            SpinnerItem spinneritem = new SpinnerItem(as[i]);
            sortItems.add(spinneritem);
        }

        sortSpinnerAdapter = new SpinnerAdapter(ApplicationActivity.this);
        sortSpinnerAdapter.setItems(sortItems);
        sortSpinner.setAdapter(sortSpinnerAdapter);
        sortSpinner.setOnItemSelectedListener(this);
        // The loading dialog reports the back key to this activity.
        loadingDialog.setBackKeyListener(this);
        listView.setOnItemClickListener(this);
        listView.setFastScrollEnabled(true);
        listView.setOnScrollListener(this);
        // Registering the list for a context menu lets a long press, and the explicit
        // showContextMenu in onItemClick, open the per-app menu.
        registerForContextMenu(listView);
        sortImage = (ImageView) findViewById(R.id.sortImage);
        sortLayout.setOnClickListener(this);
        sortTypeImage = (ImageView) findViewById(R.id.sortTypeImage);
        sortTypeLayout.setOnClickListener(this);
        updateSortIndicator();
        // Errors while showing the dialog or registering the receiver are swallowed so the screen
        // still loads.
        try {
            if (loadingDialog != null && !loadingDialog.isShowing()
                    && isFinishing() == false) {
                loadingDialog.show();
            }
        } catch (Exception exception) {
        }
        try {
            registerReceiver(packageReceiver, packageFilter);
        } catch (Exception exception) {
        }
        // The list is emptied before a new loader starts filling it on a separate thread; the
        // options-menu refresh repeats this sequence.
        appList.clear();
        loader = new ApplicationLoadTask(this);
        loaderThread = new Thread(loader);
        loaderThread.start();
    }

    public void onCreateContextMenu(ContextMenu contextmenu, View view,
                                    ContextMenu.ContextMenuInfo contextmenuinfo) {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        contextmenu.setHeaderTitle(R.string.contextmenu);
        contextmenu.add(0, 20, 0, R.string.detail);
        // Run is offered only when the package has a launch intent; uninstall only when the app
        // lacks the system flag.
        if (getPackageManager().getLaunchIntentForPackage(
                selectedItem.info.activityInfo.packageName) != null) {
            contextmenu.add(0, 21, 0, R.string.run);
        }
        if (selectedItem != null
                && (selectedItem.info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            contextmenu.add(0, 22, 0, R.string.uninstall);
        }
        contextmenu.add(0, 2, 0, R.string.cancel);
    }

    /**
     * A single option with id 4 whose title joins the refresh and application strings;
     * onOptionsItemSelected handles it.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(
                0,
                4,
                1,
                (new StringBuilder())
                        .append(getString(R.string.refresh))
                        .append(getString(R.string.application)).toString())
                .setIcon(R.drawable.refresh_icon);
        return super.onCreateOptionsMenu(menu);
    }

    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering can throw if registration failed in onCreate; that exception is
            // swallowed.
            unregisterReceiver(packageReceiver);
        } catch (Exception exception) {
        }
        System.gc();
    }

    /**
     * A plain tap records the row and opens the same context menu that a long press opens.
     */
    public void onItemClick(AdapterView adapterview, View view, int i, long l) {
        if (loader != null) {
            loader.onRefresh();
        }
        selectedItem = (AppItem) appAdapter.getItem(i);
        listView.showContextMenu();
    }

    public boolean onItemLongClick(AdapterView adapterview, View view, int i,
                                   long l) {
        if (loader != null) {
            loader.onRefresh();
        }
        selectedItem = (AppItem) appAdapter.getItem(i);
        // Returning false leaves the long press unconsumed, so the registered context menu still
        // appears.
        return false;
    }

    public void onItemSelected(AdapterView adapterview, View view, int i, long l) {


    }

    public boolean onKey(View view, int i, KeyEvent keyevent) {
        // Enter is consumed and does nothing else; other keys are passed on by returning false,
        // and an empty field restores the full sorted list.
        if (i == KeyEvent.KEYCODE_ENTER) {
            return true;
        } else {
            if (Strings.isEmpty(searchEdit.getText().toString()) == true) {
                if (filterTask != null) {
                    filterTask.cancel();
                }
                Collections.sort(appList, comparator);
                appAdapter.updateItems(appList);
            }
            return false;
        }
    }

    public boolean onKeyDown(int i, KeyEvent keyevent) {
        boolean flag = true;
        // The search key toggles between the top bar and the search bar; back with search open
        // closes it instead of leaving the screen.
        if (i == KeyEvent.KEYCODE_SEARCH) {
            if (topBarLayout.getVisibility() == View.VISIBLE) {
                showSearch();
            } else {
                hideSearch();
            }
        } else if (i == KeyEvent.KEYCODE_BACK
                && searchLayout.getVisibility() == View.VISIBLE) {
            hideSearch();
        } else {
            flag = super.onKeyDown(i, keyevent);
        }
        // Any other key is handled by the superclass, and its result is returned.
        return flag;
    }


    public void onNothingSelected(AdapterView adapterview) {
    }

    public boolean onOptionsItemSelected(MenuItem menuitem) {
        switch (menuitem.getItemId()) {
            default:
                break;

            case 4:
                if (loader != null) {
                    loader.onRefresh();
                }
                // The dialog text changes to the refreshing message, then the list is cleared and
                // reloaded on a new thread, as in onCreate.
                loadingText.setText(R.string.refreshing_app_list);
                try {
                    if (loadingDialog != null && !loadingDialog.isShowing()
                            && isFinishing() == false) {
                        loadingDialog.show();
                    }
                } catch (Exception exception) {
                }
                appList.clear();
                loader = new ApplicationLoadTask(this);
                loaderThread = new Thread(loader);
                loaderThread.start();
                break;
        }
        return super.onOptionsItemSelected(menuitem);
    }

    protected void onResume() {
        super.onResume();
    }

    public void onScroll(AbsListView abslistview, int i, int j, int k) {
        firstVisibleItem = i;
        visibleItemCount = j;
        // i + j > i holds only when j, the visible count, is above zero; e.g. first 5 and count 0
        // posts nothing.
        if (!scrolling && i + j > i && showThumbs) {
            HandlerUtil.sendMessageWithArgs(handler, 3, i, j);
        }
    }

    public void onScrollStateChanged(AbsListView abslistview, int i) {
        // Any change of scroll state sets scrolling, which silences onScroll; when the list comes
        // to rest, the saved range is posted with message code 3.
        scrolling = true;
        if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && firstVisibleItem + visibleItemCount > firstVisibleItem
                && showThumbs) {
            HandlerUtil.sendMessageWithArgs(handler, 3,
                    firstVisibleItem, visibleItemCount);
        }
    }

    protected void onStop() {
        super.onStop();
        // Persists the sort order, sort type and first visible row so onCreate can restore them;
        // commit writes them synchronously.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("AppSortId", sortOrder);
        editor.putInt("AppSortType", sortType);
        editor.putInt("AppPos", listView.getFirstVisiblePosition());
        editor.commit();
    }

    public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        // Any non-empty text cancels an earlier filter task and starts a new FileSearch over the
        // full appList, with this screen as listener; results come back through onResult.
        String s = charsequence.toString();
        if (Strings.isEmpty(s) == false) {
            if (filterTask == null) {
                filteredList = appList;
                filterTask = new FileSearch(this, s, filteredList, this);
            } else {
                filterTask.cancel();
                filteredList = appList;
                filterTask = new FileSearch(this, s, filteredList, this);
            }
        } else {
            // An empty query cancels the filter, shows appList again and leaves filteredList
            // holding a copy of those items.
            if (filterTask != null) {
                filterTask.cancel();
            }
            appAdapter.updateItems(appList);
            filteredList = new ArrayList();
            filteredList.addAll(appAdapter.getItems());
        }
    }

}
