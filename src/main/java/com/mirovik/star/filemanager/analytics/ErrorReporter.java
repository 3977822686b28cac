/*
 * Background thread that uploads a saved crash log together with device and app identifiers.
 * Statistics.reportErrorLog fills statistics.deviceInfo before starting it, and run reads that
 * field for the OS version and model. The parameters go to Statistics.postJson. If that fails,
 * they are appended to the on-disk cache through cacheData, so a later sendCachedData can send
 * them again.
 */
package com.mirovik.star.filemanager.analytics;

import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import com.mirovik.star.filemanager.util.VersionHelper;

import org.apache.http.message.BasicNameValuePair;

final class ErrorReporter extends Thread {
    final Statistics statistics;

    ErrorReporter(Statistics statistics) {
        this.statistics = statistics;
    }

    public final void run() {
        // Upload the saved crash log, if there is one.
        String errorLog = CrashLogReader.readCrashLog();
        // A null or empty log means there is nothing to report, so the thread ends without any
        // network or file work.
        if (errorLog != null && errorLog.length() != 0) {
            // If the upload fails, cache the parameters for a later upload.
            List params = new ArrayList();
            params.add(new BasicNameValuePair("application_key", ""));
            params.add(new BasicNameValuePair("android_id", Settings.Secure.getString(Statistics.context.getContentResolver(), Settings.Secure.ANDROID_ID)));
            String macAddress = MacAddressProvider.getMacAddress(Statistics.context);

            // The MAC value is null when no Wi-Fi manager or connection info is available, and it
            // is added unchanged.
            params.add(new BasicNameValuePair("mac", macAddress));
            params.add(new BasicNameValuePair("os_version", statistics.deviceInfo.getReleaseVersion()));
            params.add(new BasicNameValuePair("model", statistics.deviceInfo.getModel()));
            params.add(new BasicNameValuePair("app", Statistics.context.getPackageName()));
            params.add(new BasicNameValuePair("channel", ApplicationChannel.getChannel(Statistics.context)));
            params.add(new BasicNameValuePair("version_name", VersionHelper.getVersionName(Statistics.context)));
            params.add(new BasicNameValuePair("version_code", String.valueOf(VersionHelper.getVersionCode(Statistics.context))));
            params.add(new BasicNameValuePair("error_content", errorLog));
            // postJson returns true only when the server sends back the exact expected reply, so
            // any other response, an empty list or a JSON failure also leads to caching.
            if (!Statistics.postJson(params)) {
                //cache error log
                statistics.cacheData(params);
            }
        }
    }
}
