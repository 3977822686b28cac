/*
 * Decides on each launch, from the "firstLaunch" preference, whether to show the registration
 * screen. After the first run it goes straight to FileManagerActivity, or, when HiapkChecker is
 * true, shows a waiting layout and starts RegisterWaitThread while the back key is swallowed. On
 * the first run it builds the register layout with a full-screen privacy dialog and starts the
 * shared media scan when one is needed. The try button logs in, asks the launcher for a shortcut,
 * stores the launch and privacy flags, and hands over to GuideActivity; the scan callbacks do
 * nothing.
 */
package com.mirovik.star.filemanager.gui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mirovik.star.filemanager.FileManagerActivity;
import com.mirovik.star.filemanager.FileManagerApplication;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.LayoutSpacing;
import com.mirovik.star.filemanager.adapter.StorageStats;
import com.mirovik.star.filemanager.analytics.BambookChecker;
import com.mirovik.star.filemanager.analytics.HiapkChecker;
import com.mirovik.star.filemanager.task.LoginManager;
import com.mirovik.star.filemanager.task.MediaScanner;
import com.mirovik.star.filemanager.task.ScanProgressListener;
import com.mirovik.star.filemanager.util.StorageUtils;

public class RegisterActivity extends Activity implements View.OnClickListener, ScanProgressListener
{
    /**
     * Set in onCreate from BambookChecker; when true, a first launch also starts
     * FileManagerActivity.
     */
    private boolean skipRegistration = false;
    private FileManagerApplication app;
    private Button tryButton;
    private TextView privacyTextView;
    private SharedPreferences preferences;
    private Dialog privacyDialog;
    private Button closeButton;
    private TextView privacyContent;
    private CheckBox privacyCheckBox;
    protected boolean enabled = true;
    protected int delayMillis = 1000;

    @Override
    public void onClick(View v)
    {
        // The try button gets a listener only in the first-launch branch, and after each privacy
        // checkbox click its enabled state matches the box.
        if (v.getId() == R.id.tryButton)
        {
            LoginManager.getInstance(this).login();
            // Broadcast asking the launcher for a home-screen shortcut; "duplicate" false asks it
            // not to add a second copy. The shortcut targets this activity, so tapping it runs the
            // firstLaunch check in onCreate again.
            Intent installer = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            installer.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
            installer.putExtra("key", "Provided This Shortcut");
            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
            shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            shortcutIntent.setComponent(new ComponentName(getPackageName(), "com.mirovik.star.filemanager.gui.RegisterActivity"));
            shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            installer.putExtra("duplicate", false);
            installer.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            installer.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.icon));
            sendBroadcast(installer);

            // commit writes synchronously, so any later onCreate reads firstLaunch as false and
            // skips this screen; readprivacy keeps the box's state at the moment of the tap.
            SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean("firstLaunch", false);
            edit.putBoolean("readprivacy", privacyCheckBox.isChecked());
            edit.commit();

            // finish drops this screen from the back stack, so back from GuideActivity doesn't
            // return here.
            Intent intent = new Intent(this, GuideActivity.class);
            startActivity(intent);
            finish();
        }
        else if (v.getId() == R.id.privacyTextView)
        {
            // Showing or dismissing a dialog while the activity is finishing can fail because its
            // window is going away, so both calls are guarded.
            if (!isFinishing())
            {
                privacyDialog.show();
            }
        }
        else if (v.getId() == R.id.closeButton)
        {
            if (!isFinishing())
            {
                privacyDialog.dismiss();
            }
        }
        else if (v.getId() == R.id.privacyCheckBox)
        {
            if (privacyCheckBox.isChecked())
            {
                tryButton.setEnabled(true);
            }
            else
            {
                tryButton.setEnabled(false);
            }
        }
    }

    /**
     * Set once in onCreate from HiapkChecker and read again by onKeyDown.
     */
    private boolean hiapkMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        app = (FileManagerApplication) getApplication();
        skipRegistration = BambookChecker.isBambookPhone();
        hiapkMode = HiapkChecker.isHiapk(this);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The application keeps these objects across screens; each is created only when missing,
        // so an existing one is never replaced.
        if (app.getAdapter() == null)
        {
            app.setAdapter(new LayoutSpacing());
        }
        if (app.getListAdapter() == null)
        {
            app.setListAdapter(new StorageStats());
        }
        // Defaults to true, so a fresh install with nothing stored takes the registration branch.
        boolean firstLaunch = preferences.getBoolean("firstLaunch", true);
        if (!firstLaunch)
        {
        	if(hiapkMode)
        	{
        		 setContentView(R.layout.hiapklayout);
        		 new RegisterWaitThread(this).start();
        	}
        	else
        	{        	
	            Intent intent = new Intent(this, FileManagerActivity.class);
	            startActivity(intent);
	            finish();
        	}
        }
        else
        {
            if (skipRegistration)
            {
            	Intent intent = new Intent(this, FileManagerActivity.class);
    			startActivity(intent);
    			finish();
            }
            setContentView(R.layout.registerlayout);
            preferences = PreferenceManager.getDefaultSharedPreferences(this);

            tryButton = (Button) findViewById(R.id.tryButton);
            privacyTextView = (TextView) findViewById(R.id.privacyTextView);
            // The dialog's views are found through the dialog because they belong to its own
            // content view; setLayout after setContentView stretches it to fill the screen.
            privacyDialog = new Dialog(this, R.style.NotTitleDialog);
            privacyDialog.setContentView(R.layout.privacylayout);
            privacyDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            closeButton = (Button) privacyDialog.findViewById(R.id.closeButton);
            privacyContent = (TextView) privacyDialog.findViewById(R.id.privacyContent);
            privacyCheckBox = (CheckBox) findViewById(R.id.privacyCheckBox);
            privacyCheckBox.setOnClickListener(this);

            // get the storage summary for privacy.
            String storage = StorageUtils.getStorageSummary(this);
            privacyContent.setText(storage);

            privacyTextView.setText(Html.fromHtml("<u>" + getString(R.string.privacy_policy) + "</u>"));

            tryButton.setOnClickListener(this);
            privacyTextView.setOnClickListener(this);
            closeButton.setOnClickListener(this);
            
            // Starts the shared scanner only if it isn't running and an SD card is present; the
            // callback is set before start so progress goes to this activity from the beginning.
            if (!MediaScanner.getInstance(getBaseContext()).isRunning() && StorageUtils.isSdcardAvailable())
            {
                MediaScanner.getInstance(this).setCallback(this,true);
                MediaScanner.getInstance(getBaseContext()).start();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg)
    {
    	// Returning true consumes back, so in hiapk mode the waiting screen can't be left with it;
    	// other keys, and back otherwise, get default handling.
    	if(keyCode == KeyEvent.KEYCODE_BACK && hiapkMode)
    	{
    		    return true;        		        		
    	}
    	else
    		return super.onKeyDown(keyCode, msg);
    }
    
    /**
     * Scan progress is ignored here; these final bodies do nothing and can't be overridden.
     */
    @Override
    public final void onItemAdded(StorageStats item)
    {
    }

    @Override
    public final void onItemUpdated(LayoutSpacing item)
    {
    }

    @Override
    public final void onFinished()
    {
    }

    @Override
    public final void onTotalsChanged(long totalExternalStorage, long availableExternalStorage, long totalSpaceLeft, long totalImages, long totalVideos, long totalAudio)
    {
    }

    @Override
    public final void onStatsChanged(int type, int initialCount, int itemsCount, int assetsCount, int nonAssets, int duplicatesCount, int foldersCount, int foldersSize, int mediaScannedCount)
    {
    }
}
