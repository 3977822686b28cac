/*
 * Builds a PhoneInfo snapshot from the TelephonyManager, which is cached in a static field after
 * the first lookup. Operator, SIM country and device id strings are copied straight across. The
 * numeric network type and phone type codes are mapped to short text labels. The phone number is
 * left unset so that Statistics can fill it, and the method returns null only when the telephony
 * service is unavailable.
 */
package com.mirovik.star.filemanager.analytics;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class PhoneInfoCollector {
    private static TelephonyManager telephonyManager = null;
    
    public final static PhoneInfo getPhoneInfo(Context context) {
        // Looked up once from the first caller's context and reused for every later call.
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        if (telephonyManager != null) {
            PhoneInfo  phoneInfo  = new PhoneInfo();
            phoneInfo.setDeviceId(telephonyManager.getDeviceId());
            phoneInfo.setSimOperator(telephonyManager.getSimOperatorName());
            phoneInfo.setOperatorName(telephonyManager.getNetworkOperatorName());
            phoneInfo.setOperator(telephonyManager.getNetworkOperator());
            phoneInfo.setSimCountry(telephonyManager.getSimCountryIso());
            
            // Starts as unknown, so any code not listed below, for example NETWORK_TYPE_LTE,
            // reaches the default branch and keeps that label.
            String networkType = "unknown";
            switch (telephonyManager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    networkType = "unknown";
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    networkType = "GPRS";
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    networkType = "EDGE";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    networkType = "UMTS";
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    networkType = "CDMA";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    networkType = "EVDO0";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    networkType = "EVDOA";
                    break;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    networkType = "1xRTT";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    networkType = "HSDPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    networkType = "HSUPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    networkType = "HSPA";
                    break;
                default:
                    break;
            }
            phoneInfo.setNetworkType(networkType);
            
            // Starts as none. There is no default branch, so a code outside the three listed, such
            // as PHONE_TYPE_SIP, also stays none.
            String phoneType = "none";
            switch (telephonyManager.getPhoneType()) {
                case TelephonyManager.PHONE_TYPE_NONE:
                    phoneType = "none";
                    break;
                case TelephonyManager.PHONE_TYPE_GSM:
                    // The GSM phone type also covers WCDMA radios, hence the combined label.
                    phoneType = "GSM/WCDMA";
                    break;
                case TelephonyManager.PHONE_TYPE_CDMA:
                    phoneType = "CDMA";
                    break;            
            }
            phoneInfo.setPhoneType(phoneType);
            
            return phoneInfo;
        }
        // Reached only when no TelephonyManager could be obtained.
        return null;
    }
}
