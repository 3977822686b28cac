/*
 * Background thread that records one named event with app and device identifiers and a GMT
 * timestamp. Unlike the crash reporter it never posts directly: run only appends the parameters to
 * the shared cache file through Statistics.cacheData. Upload is left to a later
 * Statistics.sendCachedData call, which posts every cached entry at once.
 */
package com.mirovik.star.filemanager.analytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.mirovik.star.filemanager.util.VersionHelper;

import org.apache.http.message.BasicNameValuePair;

final class EventReporter extends Thread {
    final Statistics statistics;
    String eventName, eventContent;
    
    public EventReporter(Statistics statistics, String eventName, String eventContent) {
        this.statistics = statistics;
        this.eventName = eventName;
        this.eventContent = eventContent;
    }
    
    public final void run() {
        List params = new ArrayList();
        params.add(new BasicNameValuePair("application_key", ""));
        params.add(new BasicNameValuePair("device_id", ""));
        String macAddress = MacAddressProvider.getMacAddress(Statistics.context);
        params.add(new BasicNameValuePair("mac", macAddress));
        params.add(new BasicNameValuePair("app", Statistics.context.getPackageName()));
        params.add(new BasicNameValuePair("channel", ApplicationChannel.getChannel(Statistics.context)));
        params.add(new BasicNameValuePair("version_name", VersionHelper.getVersionName(Statistics.context)));
        params.add(new BasicNameValuePair("version_code", String.valueOf(VersionHelper.getVersionCode(Statistics.context))));
        params.add(new BasicNameValuePair("event_name", eventName));
        params.add(new BasicNameValuePair("event_content", eventContent));
        // The timestamp is taken when the thread runs, not when reportEvent was called, so a
        // delayed start of this low-priority thread shifts the recorded time.
        String time = new Date().toGMTString();
        params.add(new BasicNameValuePair("time", time));
        statistics.cacheData(params);
    }
}
