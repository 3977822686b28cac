/*
 * Shows the settings screen from R.xml.settings and copies checkbox choices into AppConstants
 * flags: "showthumb" into showThumbnails, "showhidden" into isDebug and "showicon" into autoScan.
 * The "showicon" box also posts or cancels a status-bar notification whose RemoteViews, built once
 * in onCreate, show phone and SD card space and per-category sizes from the application's
 * StorageStats. Other entries send a recommendation SMS, open the market link, or pick an
 * auto-update frequency in a single-choice dialog whose index lives in updateSetting and is stored
 * under "updatesetting". Some entries are removed depending on the Bambook, LzPhone and hiapk
 * checks, and back after a hidden-files toggle returns result 111.
 */
package com.mirovik.star.filemanager.gui;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.mirovik.star.filemanager.AppConstants;
import com.mirovik.star.filemanager.FileManagerActivity;
import com.mirovik.star.filemanager.FileManagerApplication;
import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.analytics.BambookChecker;
import com.mirovik.star.filemanager.analytics.HiapkChecker;
import com.mirovik.star.filemanager.analytics.LzPhoneChecker;
import com.mirovik.star.filemanager.util.StorageInfo;

public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener
{
    private CheckBoxPreference showHiddenPreference;
    private CheckBoxPreference showIconPreference;
    private Preference userRecommendedPreference;
    private CheckBoxPreference showThumbPreference;
    private Preference updateSettingsPreference;
    private Preference hiapkPreference;
    SharedPreferences preferences;
    /**
     * Index into R.array.updateapp; read in onCreate with default 0, so the first entry is
     * preselected when nothing is stored.
     */
    int updateSetting;
    private NotificationManager notificationManager;
    private Notification notification;
    private PendingIntent contentIntent;
    private RemoteViews remoteViews;
    private PreferenceCategory commonCategory;
    private FileManagerApplication app;
    private CharSequence appTitle;
    /**
     * Once set it stays true for the life of this activity, so back returns 111 even if the box
     * was toggled back to its first state.
     */
    private boolean hiddenFilesChanged = false;
    private PreferenceCategory otherCategory;

    /**
     * Rewrites every text in the shared RemoteViews and re-posts the notification under the id
     * R.string.app_name; it does nothing until the manager and views exist and the application has
     * a StorageStats. Labels map to getters as: document to getTotal, apk to getUsed, archive to
     * getFree, photo to getCached, music to getReserved, video to getBuffered. An exception before
     * notify means nothing is posted.
     */
    private void updateNotification()
    {
        try
        {
            if (((app.getListAdapter() != null) && (notificationManager != null)) && (remoteViews != null))
            {
                long totalPhoneStorage = getTotalStorageBytes();
                long availablePhoneStorage = getAvailableStorageBytes();
                // Each pair is shown as available/total, both formatted by
                // Formatter.formatFileSize.
                remoteViews.setTextViewText(R.id.phoneStorageState, String.format("%s/%s", Formatter.formatFileSize(this, availablePhoneStorage), Formatter.formatFileSize(this, totalPhoneStorage)));
                remoteViews.setTextViewText(R.id.sdcardStorageState, String.format("%s/%s", Formatter.formatFileSize(this, StorageInfo.getAvailableStorage()), Formatter.formatFileSize(this, StorageInfo.getTotalStorage())));

                remoteViews.setViewVisibility(R.id.storage1LinearLayout, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.storage2LinearLayout, View.VISIBLE);
                remoteViews.setTextViewText(R.id.documentText, String.format("%s:%s", getString(R.string.document), Formatter.formatFileSize(this, app.getListAdapter().getTotal())));
                remoteViews.setTextViewText(R.id.apkText, String.format("%s:%s", getString(R.string.apk), Formatter.formatFileSize(this, app.getListAdapter().getUsed())));
                remoteViews.setTextViewText(R.id.archiveText, String.format("%s:%s", getString(R.string.archive), Formatter.formatFileSize(this, app.getListAdapter().getFree())));
                remoteViews.setTextViewText(R.id.photoText, String.format("%s:%s", getString(R.string.photo), Formatter.formatFileSize(this, app.getListAdapter().getCached())));
                remoteViews.setTextViewText(R.id.musicText, String.format("%s:%s", getString(R.string.music), Formatter.formatFileSize(this, app.getListAdapter().getReserved())));
                remoteViews.setTextViewText(R.id.videoText, String.format("%s:%s", getString(R.string.video), Formatter.formatFileSize(this, app.getListAdapter().getBuffered())));
                notificationManager.notify(R.string.app_name, notification);
            }
        }
        catch (Exception ex)
        {
        }
    }

    // Store the chosen auto-update frequency
    static void saveUpdateSetting(SettingsActivity activity)
    {
        // commit writes synchronously under the same key onCreate reads updateSetting from, so the
        // next visit preselects this choice.
        SharedPreferences.Editor editor = activity.preferences.edit();
        editor.putInt("updatesetting", activity.updateSetting);
        editor.commit();
    }

    // Get total internal storage bytes
    private static long getTotalStorageBytes()
    {
        try
        {
            // StatFs on the data directory measures internal storage. Both factors are held in
            // long before multiplying, so the product doesn't wrap as an int would: 500,000 blocks
            // of 4,096 bytes give 2,048,000,000 bytes, near the int limit, and bigger partitions
            // pass it. Any failure yields 0.
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            long blockSize = statFs.getBlockSize();
            long totalBlocks = statFs.getBlockCount();
            long totalsize = totalBlocks * blockSize;
            return totalsize;
        }
        catch (Exception ex)
        {

        }
        return 0L;
    }

    // Get available internal storage bytes
    private static long getAvailableStorageBytes()
    {
        try
        {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            long blockSize = statFs.getBlockSize();
            // Counts only blocks free to applications, so the result is at most the total from
            // getTotalStorageBytes; 0 on failure.
            long availableBlocks = statFs.getAvailableBlocks();
            long availableSize = availableBlocks * blockSize;
            return availableSize;
        }
        catch (Exception ex)
        {

        }
        return 0L;
    }

    @Override
    public void onConfigurationChanged(Configuration config)
    {
        super.onConfigurationChanged(config);
        // Checks the orientation of the screen
        int orientation = 0;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            orientation = Configuration.ORIENTATION_PORTRAIT;

        }

    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // The hierarchy must be inflated before any findPreference below, which would otherwise
        // return null.
        addPreferencesFromResource(R.xml.settings);
        setTitle(R.string.settings);
        app = (FileManagerApplication) getApplication();

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        updateSetting = preferences.getInt("updatesetting", 0);
        // get the show thumbnail box
        showThumbPreference = (CheckBoxPreference) findPreference("showthumb");
        showThumbPreference.setOnPreferenceClickListener(this);
        showThumbPreference.setOnPreferenceChangeListener(this);

        // get the show hidden file box
        showHiddenPreference = (CheckBoxPreference) findPreference("showhidden");
        showHiddenPreference.setOnPreferenceClickListener(this);
        showHiddenPreference.setOnPreferenceChangeListener(this);

        // get the show icon box
        showIconPreference = (CheckBoxPreference) findPreference("showicon");
        showIconPreference.setOnPreferenceClickListener(this);
        showIconPreference.setOnPreferenceChangeListener(this);

        // get the user recommend item
        userRecommendedPreference = (Preference) findPreference("userrecommended");
        // No click listener: onPreferenceClick consumes every click, and this one opens its
        // dialog in onPreferenceTreeClick.
        updateSettingsPreference = (Preference) findPreference("updatesettings");

        // Removed at the end of onCreate when the hiapk check is false, so its click handler is
        // reachable only when that check passes.
        hiapkPreference = (Preference)findPreference("hiapk");
        hiapkPreference.setOnPreferenceClickListener(this);
        userRecommendedPreference.setOnPreferenceClickListener(this);
        userRecommendedPreference.setOnPreferenceChangeListener(this);
        // Plays the slide animation for this screen's entrance.
        overridePendingTransition(R.anim.fly_right, R.anim.fly_out_left);

        commonCategory = (PreferenceCategory) findPreference("common");
        otherCategory = (PreferenceCategory) findPreference("other");

        if (!BambookChecker.isBambookPhone())
        {
            // The title shown as the notification's ticker text depends on the Bambook check.
            appTitle = getText(R.string.app_name);
        }
        else
        {
            appTitle = getText(R.string.app_name1);
        }

        // Built once and reused by every updateNotification call; tapping the notification opens
        // FileManagerActivity through the PendingIntent.
        notification = new Notification(R.drawable.sd, appTitle, System.currentTimeMillis());
        remoteViews = new RemoteViews(getPackageName(), R.layout.notificationlayout);
        notification.contentView = remoteViews;
        Intent intent = new Intent(this, FileManagerActivity.class);
        contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        notification.contentIntent = contentIntent;

        // Set phone and sdcard storage state
        remoteViews.setTextViewText(R.id.phoneStorageState, String.format("%s/%s", Formatter.formatFileSize(this, getAvailableStorageBytes()), Formatter.formatFileSize(this, getTotalStorageBytes())));
        remoteViews.setTextViewText(R.id.sdcardStorageState, String.format("%s/%s", Formatter.formatFileSize(this, StorageInfo.getAvailableStorage()), Formatter.formatFileSize(this, StorageInfo.getTotalStorage())));

        // With the Bambook check true, the update-frequency entry and the whole "other" category
        // are hidden, and with the LzPhone check also true the notification checkbox goes too.
        if (BambookChecker.isBambookPhone())
        {
            commonCategory.removePreference(updateSettingsPreference);
            getPreferenceScreen().removePreference(otherCategory);
            if (LzPhoneChecker.isLzPhone(this))
            {
                commonCategory.removePreference(showIconPreference);
            }
        }
        if(!HiapkChecker.isHiapk(this))
        {
        	otherCategory.removePreference(hiapkPreference);
        }
        
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyevent)
    {
        // Consuming the search key makes it do nothing on this screen.
        if (keyCode == KeyEvent.KEYCODE_SEARCH)
        {
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Ask the caller to refresh when hidden files visibility changed.
            if (hiddenFilesChanged)
            {
                // finish is needed here because returning true skips the default back handling
                // that would close the screen; without a change, back keeps the default result,
                // RESULT_CANCELED.
                setResult(111);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, keyevent);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object obj)
    {
        // Entries are told apart by key; the final return true lets every change be stored.
        if ("userrecommended".equals(preference.getKey()))
        {
            try
            {
                // ACTION_VIEW with the MMS/SMS type opens a messaging app prefilled with the
                // recommendation text; if none handles it, startActivity throws and the toast is
                // shown instead.
                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                smsIntent.putExtra("sms_body", getString(R.string.recommend_body));
                smsIntent.setType("vnd.android-dir/mms-sms");
                startActivity(smsIntent);
            }
            catch (Exception e)
            {
                Toast.makeText(this, R.string.unabletoopensoftware, Toast.LENGTH_SHORT).show();
            }
        }
        else if ("showthumb".equals(preference.getKey()))
        {
            AppConstants.showThumbnails = showThumbPreference.isChecked();
        }
        else if ("showhidden".equals(preference.getKey()))
        {
            hiddenFilesChanged = true;
            AppConstants.isDebug = showHiddenPreference.isChecked();
        }
        else if ("showicon".equals(preference.getKey()))
        {
            AppConstants.autoScan = showIconPreference.isChecked();
            // Both branches test the same value, since autoScan was just copied from the checkbox:
            // true posts a fresh notification, false cancels under both ids, R.string.app_name and
            // R.string.app_name1.
            if (!BambookChecker.isBambookPhone())
            {
                if (showIconPreference.isChecked())
                {
                    updateNotification();
                }
                else
                {
                    notificationManager.cancel(R.string.app_name1);
                    notificationManager.cancel(R.string.app_name);
                }
            }
            else
            {
                if (AppConstants.autoScan)
                {
                    updateNotification();
                }
                else
                {
                    notificationManager.cancel(R.string.app_name);
                    notificationManager.cancel(R.string.app_name1);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        if ("userrecommended".equals(preference.getKey()))
        {
            try
            {
                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                smsIntent.putExtra("sms_body", getString(R.string.recommend_body));
                smsIntent.setType("vnd.android-dir/mms-sms");
                startActivity(smsIntent);
            }
            catch (Exception e)
            {
                Toast.makeText(this, R.string.unabletoopensoftware, Toast.LENGTH_SHORT).show();
            }
        }
        else if ("showthumb".equals(preference.getKey()))
        {
            AppConstants.showThumbnails = showThumbPreference.isChecked();
        }
        else if ("showhidden".equals(preference.getKey()))
        {
            hiddenFilesChanged = true;
            AppConstants.isDebug = showHiddenPreference.isChecked();
        }
        else if ("showicon".equals(preference.getKey()))
        {
            AppConstants.autoScan = showIconPreference.isChecked();
            if (!BambookChecker.isBambookPhone())
            {
                if (showIconPreference.isChecked())
                {
                    updateNotification();
                }
                else
                {
                    notificationManager.cancel(R.string.app_name1);
                    notificationManager.cancel(R.string.app_name);
                }
            }
            else
            {
                if (AppConstants.autoScan)
                {
                    updateNotification();
                }
                else
                {
                    notificationManager.cancel(R.string.app_name);
                    notificationManager.cancel(R.string.app_name1);
                }
            }
        }
        else if("hiapk".equals(preference.getKey()))
        {
        	// Opens AppConstants.marketUrl in whatever app handles that link.
        	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.marketUrl)));
        }
        return true;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferencescreen, Preference preference)
    {
        // The dialog preselects the stored updateSetting index and passes choices to
        // SettingsChoiceListener, which is given this activity; the isFinishing check avoids
        // showing a dialog on a closing window.
        if ("updatesettings".equals(preference.getKey()))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setSingleChoiceItems(getResources().getStringArray(R.array.updateapp), updateSetting, new SettingsChoiceListener(this));
            builder.setTitle(R.string.choose_to_auto_update_frequency);
            if (!isFinishing())
            {
                builder.show();
            }
        }
        return super.onPreferenceTreeClick(preferencescreen, preference);
    }
}
