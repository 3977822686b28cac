/*
 * Returns the Wi-Fi MAC address, caching the WifiManager in a static field after the first lookup.
 */
package com.mirovik.star.filemanager.analytics;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public final class MacAddressProvider {
    private static WifiManager wifiManager = null;
    
    public final static String getMacAddress(Context context) {
        // The manager is fetched once from the first caller's context and reused for every later
        // call.
        if (wifiManager == null) {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                return wifiInfo.getMacAddress();
            }
        }
        // Null when the Wi-Fi service or its connection info is unavailable.
        return null;
    }
}
