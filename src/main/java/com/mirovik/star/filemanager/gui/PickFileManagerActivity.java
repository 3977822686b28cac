package com.mirovik.star.filemanager.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.feedback.FeedbackCallback;
import com.mirovik.star.filemanager.feedback.FeedbackSender;
import com.mirovik.star.filemanager.ui.TabButtonGroup;
import com.mirovik.star.filemanager.ui.TabHostMarker;
import com.mirovik.star.filemanager.update.ApkDownloader;
import com.mirovik.star.filemanager.update.DownloadListener;
import com.mirovik.star.filemanager.update.UpdateCallback;
import com.mirovik.star.filemanager.update.UpdateInfo;
import com.mirovik.star.filemanager.update.VersionChecker;
import com.mirovik.star.filemanager.update.VersionListener;
import com.mirovik.star.filemanager.util.HandlerUtil;
import com.mirovik.star.filemanager.util.StorageUtils;

import java.io.File;

/**
 * The host for another app's GET_CONTENT or PICK: the main screen's three tabs, each told to pick.
 * The tab that gets the file answers the caller through this activity and finishes it. The host
 * also owns the search field, the update check and download, and the feedback form.
 */
public class PickFileManagerActivity extends TabActivity implements TabHostMarker, TextWatcher, View.OnClickListener,
		UpdateCallback, VersionListener, DownloadListener, FeedbackCallback {

	Dialog updateCheckDialog, downloadDialog, feedbackDialog;

	int choiceIndex;

	private final Handler handler = new PickUpdateHandler(this);

	private SharedPreferences preferences;

	private TabButtonGroup tabGroup;

	private View searchBar, searchIcon, bottomBar;

	private EditText searchEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainlayout);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		Intent intent = getIntent();
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("categories").setIndicator("categories").setContent(
				new Intent(this, CategoriesBrowserActivity.class).putExtras(intent).putExtra("ExtraPick", true)));
		tabHost.addTab(tabHost.newTabSpec("files").setIndicator("files")
				.setContent(new Intent(intent).setClass(this, FilesBrowserActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("search").setIndicator("search").setContent(new Intent(intent).setClass(this,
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
		tabGroup.check(R.id.categoriesTabButton);
		if (!StorageUtils.isSdcardAvailable())
			showSdcardDialog();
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

	public View getBottomBar() {
		return bottomBar;
	}

	public View getSearchIcon() {
		return searchIcon;
	}

	final void showUpgradeDialog(String currentVersion, String newVersion, String url, String description) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.check_for_updates);
		builder.setMessage(getString(R.string.update_message, currentVersion, newVersion, description));
		builder.setPositiveButton(R.string.download, new PickConfirmListener(this, url));
		builder.setNegativeButton(R.string.cancel, new PickCancelClickListener(this));
		if (!isFinishing())
			builder.show();
	}

	/**
	 * Downloads the update at url; cancelling the wait dialog stops the download.
	 */
	final void confirmPick(String url) {
		final ApkDownloader downloader = new ApkDownloader(this, url, this);
		downloadDialog = ProgressDialog.show(this, null, getString(R.string.download), true, true,
				new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						downloader.onRefresh();
					}
				});
		new Thread(downloader).start();
	}

	/**
	 * Applies the search filter chosen in the filter dialog: saved for the next start, and the
	 * search tab searches again with it.
	 */
	final void applySelection() {
		preferences.edit().putInt("ExtraFilterType", choiceIndex).commit();
		if (getCurrentActivity() instanceof MainSearchActivity) {
			MainSearchActivity search = (MainSearchActivity) getCurrentActivity();
			search.setFilterType(choiceIndex);
			search.search(searchEdit.getText());
		}
	}

	/**
	 * Asks again while the card is missing; once it is there, the file browser lists its folder
	 * again.
	 */
	final void refreshList() {
		if (!StorageUtils.isSdcardAvailable())
			showSdcardDialog();
		else if (getCurrentActivity() instanceof FilesBrowserActivity)
			((FilesBrowserActivity) getCurrentActivity()).reloadCurrentFolder();
	}

	/** starts the choice over from the categories tab. */
	final void selectImagePath() {
		tabGroup.check(R.id.categoriesTabButton);
	}

	final void submitFeedback(StringBuffer body) {
		feedbackDialog = ProgressDialog.show(this, null, getString(R.string.processing));
		new Thread(new FeedbackSender(body, this)).start();
	}

	private void showSdcardDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.sdcard);
		builder.setMessage(R.string.make_sure_your_sdcard_mounts_to_your_mobile_phone);
		builder.setPositiveButton(R.string.refresh, new PickRefreshListener(this));
		builder.setNegativeButton(R.string.cancel, new PickCancelClickListener(this));
		if (!isFinishing())
			builder.show();
	}

	public void onCheckedChanged(TabButtonGroup group, int checkedId) {
		int tab = group.indexOfChild(group.findViewById(checkedId));
		getTabHost().setCurrentTab(tab);
		searchBar.setVisibility(tab == 2 ? View.VISIBLE : View.GONE);
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.filterLinearLayout:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.search_filter);
				builder.setSingleChoiceItems(getResources().getStringArray(R.array.filtersearch),
						preferences.getInt("ExtraFilterType", 0), new PickSelectListener(this));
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 6, 0, R.string.check_for_updates);
		menu.add(0, 7, 0, R.string.feedback);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 6) {
			updateCheckDialog = ProgressDialog.show(this, null, getString(R.string.check_for_updates), true, true);
			VersionChecker checker = new VersionChecker();
			checker.setCallback(this);
			new Thread(checker).start();
		} else if (item.getItemId() == 7) {
			View view = getLayoutInflater().inflate(R.layout.feedbacklayout, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.feedback);
			builder.setView(view);
			builder.setPositiveButton(R.string.ok, new FeedbackSubmitListener(this,
					(EditText) view.findViewById(R.id.feedbackContentEdit),
					(EditText) view.findViewById(R.id.feedbackEmailEdit),
					(EditText) view.findViewById(R.id.feedbackQqEdit)));
			builder.setNegativeButton(R.string.cancel, new PickDialogNoOpListener(this));
			if (!isFinishing())
				builder.show();
		}
		return super.onOptionsItemSelected(item);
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

	/** PickUpdateHandler shows no download progress, only the wait dialog. */
	public void onTotalSize(int length) {
	}

	public void onProgress(int progress) {
	}

	public void onDownloadComplete(File apk) {
		HandlerUtil.sendMessageWithObj(handler, 3, apk);
	}

	public void onResult(int code) {
		HandlerUtil.sendMessageWithArg(handler, 5, code);
	}
}
