package com.mirovik.star.filemanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.Toast;

import com.mirovik.star.filemanager.adapter.StorageStats;
import com.mirovik.star.filemanager.analytics.LzPhoneChecker;
import com.mirovik.star.filemanager.feedback.FeedbackCallback;
import com.mirovik.star.filemanager.feedback.FeedbackSender;
import com.mirovik.star.filemanager.gui.AboutActivity;
import com.mirovik.star.filemanager.gui.BoutiqueActivity;
import com.mirovik.star.filemanager.gui.CategoriesBrowserActivity;
import com.mirovik.star.filemanager.gui.DetailStorageActivity;
import com.mirovik.star.filemanager.gui.FilesBrowserActivity;
import com.mirovik.star.filemanager.gui.MainSearchActivity;
import com.mirovik.star.filemanager.gui.SearchActivity;
import com.mirovik.star.filemanager.gui.SettingsActivity;
import com.mirovik.star.filemanager.observer.SdCardObserver;
import com.mirovik.star.filemanager.service.FileManagerSerivce;
import com.mirovik.star.filemanager.ui.TabButtonGroup;
import com.mirovik.star.filemanager.ui.TabHostMarker;
import com.mirovik.star.filemanager.update.ApkDownloader;
import com.mirovik.star.filemanager.update.DownloadListener;
import com.mirovik.star.filemanager.update.UpdateCallback;
import com.mirovik.star.filemanager.update.UpdateInfo;
import com.mirovik.star.filemanager.update.VersionChecker;
import com.mirovik.star.filemanager.update.VersionListener;
import com.mirovik.star.filemanager.util.Base64Encoder;
import com.mirovik.star.filemanager.util.HandlerUtil;
import com.mirovik.star.filemanager.util.StorageUtils;
import com.mirovik.star.filemanager.util.Strings;

import java.io.File;

/**
 * The main screen: a tab host over the categories grid, the file browser and the search results,
 * switched by the TabButtonGroup strip. The files tab gets a copy of this screen's own intent, so
 * the paste, compress, extract and open-folder hand-offs of the other screens reach it. The host
 * owns the search field of the search tab, the update check, download and feedback, and the
 * start-up work: the notification service, the card watcher, the thumbnail setting, the
 * automatic update check and the statistics events.
 */
public class FileManagerActivity extends TabActivity implements TabHostMarker, TextWatcher, View.OnClickListener,
		UpdateCallback, VersionListener, DownloadListener, FeedbackCallback {

	Dialog updateCheckDialog, downloadDialog, feedbackDialog;

	ProgressDialog progressView;

	FileObserver fileObserver;

	int selectedChoice;

	private final Handler handler = new MessageHandler(this);

	private SharedPreferences preferences;

	private TabButtonGroup tabGroup;

	private View searchBar, searchIcon, bottomBar;

	private EditText searchEdit;

	/** set when the launch carries extras or data for the files tab. */
	private boolean handOn;

	private boolean showAbout, serviceStarted;

	private String updateUrl;

	private ApkDownloader downloader;

	static void showUpdateDialog(FileManagerActivity activity, String currentVersion, String newVersion, String url,
			String description) {
		activity.updateUrl = url;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.check_for_updates);
		builder.setMessage(activity.getString(R.string.update_message, currentVersion, newVersion, description));
		builder.setPositiveButton(R.string.download, new FileOpClickListener(activity));
		builder.setNegativeButton(R.string.cancel, new DismissClickListener(activity));
		if (!activity.isFinishing())
			builder.show();
	}

	/**
	 * Downloads the offered update; cancelling the progress dialog stops the download.
	 */
	static void performFileOperation(final FileManagerActivity activity) {
		activity.downloader = new ApkDownloader(activity, activity.updateUrl, activity);
		activity.progressView = new ProgressDialog(activity);
		activity.progressView.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		activity.progressView.setMessage(activity.getString(R.string.download));
		activity.progressView.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				activity.downloader.onRefresh();
			}
		});
		activity.downloadDialog = activity.progressView;
		if (!activity.isFinishing())
			activity.downloadDialog.show();
		new Thread(activity.downloader).start();
	}

	static void setLastDownloadTime(FileManagerActivity activity, long time) {
		activity.preferences.edit().putLong("lastdownloadtime", time).commit();
	}

	/**
	 * Applies the search filter chosen in the filter dialog: saved for the next start, and the
	 * search tab searches again with it.
	 */
	static void applySelectedChoice(FileManagerActivity activity) {
		activity.preferences.edit().putInt("ExtraFilterType", activity.selectedChoice).commit();
		if (activity.getCurrentActivity() instanceof MainSearchActivity) {
			MainSearchActivity search = (MainSearchActivity) activity.getCurrentActivity();
			search.setFilterType(activity.selectedChoice);
			search.search(activity.searchEdit.getText());
		}
	}

	/**
	 * Opens the folder in the file browser, as the other screens' open-folder hand-off does.
	 */
	static void openPath(FileManagerActivity activity, String path) {
		Intent intent = new Intent(activity, FileManagerActivity.class);
		intent.putExtra("ExtraOpenFile", true);
		intent.setData(Uri.fromFile(new File(path)));
		activity.startActivity(intent);
	}

	/** the exit confirmation's OK. */
	void performAction() {
		finish();
	}

	public View getBottomBar() {
		return bottomBar;
	}

	public View getSearchIcon() {
		return searchIcon;
	}

	public void onSearchReset() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				searchEdit.getWindowToken(), 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainlayout);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		Intent intent = getIntent();
		handOn = intent.getExtras() != null || intent.getData() != null;
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("categories").setIndicator("categories")
				.setContent(new Intent(this, CategoriesBrowserActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("files").setIndicator("files")
				.setContent(new Intent(intent).setClass(this, FilesBrowserActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("search").setIndicator("search").setContent(new Intent(this,
				MainSearchActivity.class).putExtra("ExtraFilterType", preferences.getInt("ExtraFilterType", 0))));
		searchBar = findViewById(R.id.searchBarLinearLayout);
		searchEdit = (EditText) findViewById(R.id.searchEdit);
		searchEdit.addTextChangedListener(this);
		searchEdit.setOnClickListener(this);
		searchIcon = findViewById(R.id.searchCloseImage);
		searchIcon.setOnClickListener(this);
		bottomBar = findViewById(R.id.searchProgressBar);
		findViewById(R.id.filterLinearLayout).setOnClickListener(this);
		tabGroup = (TabButtonGroup) findViewById(R.id.tabButtonGroup);
		tabGroup.setSelectionListener(this);
		tabGroup.check(handOn ? R.id.filesTabButton : R.id.categoriesTabButton);

		AppConstants.showThumbnails = preferences.getBoolean("showthumb", true);
		AppConstants.autoScan = preferences.getBoolean("showicon", true);
		if (StorageUtils.isSdcardAvailable()) {
			fileObserver = new SdCardObserver(Environment.getExternalStorageDirectory().getAbsolutePath(), this);
			new Thread(new WatcherStarter(this)).start();
		}
		try {
			showAbout = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData
					.getBoolean("SHOW_ABOUT");
		} catch (Exception e) {
		}
		// "updatesetting" indexes R.array.updateapp: every start, once a day, once a week, never.
		long[] intervals = { 0L, 86400000L, 604800000L };
		int updateSetting = preferences.getInt("updatesetting", 0);
		long now = System.currentTimeMillis();
		if (updateSetting < intervals.length
				&& now - preferences.getLong("lastupdatecheck", 0L) >= intervals[updateSetting]) {
			preferences.edit().putLong("lastupdatecheck", now).commit();
			VersionChecker checker = new VersionChecker();
			checker.setVersionListener(this);
			new Thread(checker).start();
		}
	}

	/**
	 * The first start schedules the service's periodic work; later ones only refresh its figures.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (AppConstants.autoScan && !LzPhoneChecker.isLzPhone(this)) {
			startService(new Intent(this, FileManagerSerivce.class).putExtra("ExtraUpdateIconInfo", serviceStarted));
			serviceStarted = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (fileObserver != null)
			fileObserver.stopWatching();
	}

	public void onCheckedChanged(TabButtonGroup group, int checkedId) {
		int tab = group.indexOfChild(group.findViewById(checkedId));
		getTabHost().setCurrentTab(tab);
		searchBar.setVisibility(tab == 2 ? View.VISIBLE : View.GONE);
		handler.postDelayed(new SaveSettingTask(this, "Enter OnClick", getTabHost().getCurrentTabTag()), 1000);
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.filterLinearLayout:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.search_filter);
				builder.setSingleChoiceItems(getResources().getStringArray(R.array.filtersearch),
						preferences.getInt("ExtraFilterType", 0), new ChoiceClickListener(this));
				if (!isFinishing())
					builder.show();
				break;
			case R.id.searchCloseImage:
				if (getCurrentActivity() instanceof MainSearchActivity)
					((MainSearchActivity) getCurrentActivity()).cancelSearch(false);
				searchIcon.setVisibility(View.GONE);
				bottomBar.setVisibility(View.GONE);
				break;
			case R.id.searchEdit:
				if (getCurrentActivity() instanceof MainSearchActivity)
					((MainSearchActivity) getCurrentActivity()).onClick(view);
				break;
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (getCurrentActivity() instanceof MainSearchActivity) {
			searchIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			((MainSearchActivity) getCurrentActivity()).search(s);
		}
	}

	public void afterTextChanged(Editable s) {
	}

	/**
	 * BACK that no tab consumed: a hand-off launch returns to the screen that sent it, a plain one
	 * asks before exiting.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		if (handOn) {
			setResult(RESULT_OK);
			ComponentName component = getIntent().getParcelableExtra("ExtraComponent");
			if (component != null)
				startActivity(new Intent().setComponent(component).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
		} else {
			showExitDialog();
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, R.string.settings);
		menu.add(0, 2, 0, R.string.search);
		menu.add(0, 3, 0, R.string.detail);
		menu.add(0, 6, 0, R.string.check_for_updates);
		menu.add(0, 11, 0, R.string.feedback); // 7 is the categories tab's Stop
		menu.add(0, 8, 0, R.string.boutique);
		if (showAbout)
			menu.add(0, 9, 0, R.string.about);
		menu.add(0, 10, 0, R.string.exit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 1:
				startActivityForResult(new Intent(this, SettingsActivity.class), 111);
				break;
			case 2:
				startActivity(new Intent(this, SearchActivity.class));
				break;
			case 3:
				// DetailStorageActivity reads document, apk, archive, photo, video, music.
				Intent detail = new Intent(this, DetailStorageActivity.class);
				StorageStats sizes = FileManagerApplication.getListAdapter();
				if (sizes != null)
					detail.putExtra("ExtraStorage", new long[] { sizes.getTotal(), sizes.getUsed(), sizes.getFree(),
							sizes.getCached(), sizes.getBuffered(), sizes.getReserved() });
				startActivity(detail);
				break;
			case 6:
				updateCheckDialog = ProgressDialog.show(this, null, getString(R.string.check_for_updates), true, true);
				VersionChecker checker = new VersionChecker();
				checker.setCallback(this);
				new Thread(checker).start();
				break;
			case 11:
				showFeedbackDialog();
				break;
			case 8:
				startActivity(new Intent(this, BoutiqueActivity.class));
				break;
			case 9:
				startActivity(new Intent(this, AboutActivity.class));
				break;
			case 10:
				showExitDialog();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Settings answers 111 when "show hidden" changed: the file browser lists its folder again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 111 && getCurrentActivity() instanceof FilesBrowserActivity)
			((FilesBrowserActivity) getCurrentActivity()).reloadCurrentFolder();
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.exit);
		builder.setMessage(R.string.are_you_sure_to_exit);
		builder.setPositiveButton(R.string.ok, new ActionClickListener(this));
		builder.setNegativeButton(R.string.cancel, new DismissClickListener(this));
		if (!isFinishing())
			builder.show();
	}

	/**
	 * The form body is feedbackcontent=, email= and qq=, each Base64 of the trimmed input; an
	 * empty content is refused.
	 */
	private void showFeedbackDialog() {
		View view = getLayoutInflater().inflate(R.layout.feedbacklayout, null);
		final EditText content = (EditText) view.findViewById(R.id.feedbackContentEdit);
		final EditText email = (EditText) view.findViewById(R.id.feedbackEmailEdit);
		final EditText qq = (EditText) view.findViewById(R.id.feedbackQqEdit);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.feedback);
		builder.setView(view);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String text = content.getText().toString().trim();
				if (Strings.isEmpty(text)) {
					Toast.makeText(getBaseContext(), R.string.please_enter_the_feedback_content, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				String mail = email.getText().toString().trim();
				String number = qq.getText().toString().trim();
				StringBuffer body = new StringBuffer("feedbackcontent=").append(Base64Encoder.encode(text.getBytes()))
						.append("&email=").append(Strings.isEmpty(mail) ? "" : Base64Encoder.encode(mail.getBytes()))
						.append("&qq=").append(Strings.isEmpty(number) ? "" : Base64Encoder.encode(number.getBytes()));
				feedbackDialog = ProgressDialog.show(FileManagerActivity.this, null, getString(R.string.processing));
				new Thread(new FeedbackSender(body, FileManagerActivity.this)).start();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DismissClickListener(this));
		if (!isFinishing())
			builder.show();
	}

	public void onVersionFound(UpdateInfo info) {
		HandlerUtil.sendMessageWithObj(handler, 2, info);
	}

	public void onError() {
		HandlerUtil.sendEmptyMessage(handler, 1);
	}

	public void onVersionChecked(UpdateInfo version) {
		HandlerUtil.sendMessageWithObj(handler, 4, version);
	}

	public void onTotalSize(int length) {
		HandlerUtil.sendMessageWithArg(handler, 6, length);
	}

	public void onProgress(int progress) {
		HandlerUtil.sendMessageWithArg(handler, 7, progress);
	}

	public void onDownloadComplete(File apk) {
		HandlerUtil.sendMessageWithObj(handler, 3, apk);
	}

	public void onResult(int code) {
		HandlerUtil.sendMessageWithArg(handler, 5, code);
	}
}
