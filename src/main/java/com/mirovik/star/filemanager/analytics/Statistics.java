/*
 * Central analytics entry point: a lazily created singleton that keeps the application context in
 * a static field shared with the reporter threads. Reports are lists of name/value pairs. postJson
 * wraps one list as a counted JSON batch and posts it, and cacheData appends a list as the next
 * numbered entry of a JSON file under the app's files directory. sendCachedData posts that whole
 * file and then deletes it. getInstance must run before any static method, because cacheFilePath
 * and the reporters read the static context, while device details are gathered lazily from
 * PhoneInfoCollector and DeviceInfoReader on first use.
 */
package com.mirovik.star.filemanager.analytics;

import android.content.Context;
import android.provider.Settings;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.mirovik.star.filemanager.util.VersionHelper;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class Statistics {
    /**
     * Static so that ErrorReporter, EventReporter and the static cache methods can reach it. It is
     * set by the private constructor during the first getInstance call.
     */
    public static Context context = null;
    public static String deviceId;

    public static Statistics instance;
    /**
     * Guards only the creation of the instance; the instance field is read outside the lock.
     */
    public static Object lock = new Object();
    private PhoneInfo phoneInfo = null;
    DeviceInfo deviceInfo = null;

    /**
     * Assigning through this still writes the static field, so the context that creates the
     * singleton is the one every static method uses.
     */
    private Statistics(Context context) {
        this.context = context;
    }

    /**
     * Calls after the first ignore their context argument and return the existing instance.
     */
    public static Statistics getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new Statistics(context);
            }
        }
        return instance;
    }

    /**
     * Fills the phone number from a device id when the telephony snapshot has none. The first
     * non-empty id stored in the static deviceId field wins. For example, a first call with A
     * stores A, and a later call with B still sets the number to A.
     */
    public final void initDeviceId(String deviceId) {
        if (phoneInfo == null) {
            phoneInfo = PhoneInfoCollector.getPhoneInfo(context);
        }
        String phoneNumber = phoneInfo.getPhoneNumber();
        if (phoneNumber == null || phoneNumber.length() == 0) {
            if (this.deviceId == null || this.deviceId.length() == 0) {
                this.deviceId = deviceId;
            }
            phoneInfo.setPhoneNumber(this.deviceId);
        }
    }

    /**
     * Uploads the saved crash log on a background thread.
     */
    public final void reportErrorLog() {
        // Loaded here, before the thread starts, because ErrorReporter reads deviceInfo for the OS
        // version and model.
        if (deviceInfo == null) {
            deviceInfo = DeviceInfoReader.loadDeviceInfo();
        }
        new ErrorReporter(this).start();
    }

    /**
     * Collects the device parameters, together with a hash of the key fields.
     */
    public final List collectDeviceParams() {
        List params = new ArrayList();
        // Collects only the key, time, MAC and device id in query-string form. Its MD5 digest is
        // sent as the hashcode parameter.
        StringBuilder paramsStr = new StringBuilder();

        if (phoneInfo == null) {
            phoneInfo = PhoneInfoCollector.getPhoneInfo(context);
        }
        if (deviceInfo == null) {
            deviceInfo = DeviceInfoReader.loadDeviceInfo();
        }

        params.add(new BasicNameValuePair("application_key", ""));
        paramsStr.append(String.format("application_key=%s", ""));
        
        params.add(new BasicNameValuePair("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
        
        params.add(new BasicNameValuePair("app", context.getPackageName()));
        params.add(new BasicNameValuePair("channel", ApplicationChannel.getChannel(context)));
        params.add(new BasicNameValuePair("version_name", VersionHelper.getVersionName(context)));
        params.add(new BasicNameValuePair("version_code", String.valueOf(VersionHelper.getVersionCode(context))));
        // The same time string goes into both the list and the hashed text, so the hash differs on
        // every call.
        String time = new Date().toGMTString();

        params.add(new BasicNameValuePair("time", time));
        paramsStr.append(String.format("&time=%s", time));
        String macStr = MacAddressProvider.getMacAddress(context);

        params.add(new BasicNameValuePair("mac", macStr));
        paramsStr.append(String.format("&mac=%s", macStr));
        params.add(new BasicNameValuePair("os", "Android"));
        params.add(new BasicNameValuePair("os_version", deviceInfo.getReleaseVersion()));
        params.add(new BasicNameValuePair("model", deviceInfo.getModel()));
        params.add(new BasicNameValuePair("manufacturer", deviceInfo.getManufacturer()));
        params.add(new BasicNameValuePair("resolution", DisplayUtil.getResolution(context)));
        params.add(new BasicNameValuePair("dpi", String.valueOf(DisplayUtil.getDensityDpi(context))));
        String deviceId = phoneInfo.getDeviceId();
        params.add(new BasicNameValuePair("device_id", deviceId));
        paramsStr.append(String.format("&device_id=%s", deviceId));
        params.add(new BasicNameValuePair("operator_name", phoneInfo.getOperatorName()));
        params.add(new BasicNameValuePair("operator", phoneInfo.getOperator()));
        params.add(new BasicNameValuePair("sim_operator", phoneInfo.getSimOperator()));

        params.add(new BasicNameValuePair("network_type", phoneInfo.getNetworkType()));
        params.add(new BasicNameValuePair("phone_type", phoneInfo.getPhoneType()));
        params.add(new BasicNameValuePair("phone_number", phoneInfo.getPhoneNumber()));
        params.add(new BasicNameValuePair("sim_country", phoneInfo.getSimCountry()));

        // For example, with time T, MAC M and device id D, the hashed text is the key part
        // followed by &time=T&mac=M&device_id=D. A null MAC is formatted as the text null.
        params.add(new BasicNameValuePair("hashcode", Md5Util.md5(paramsStr.toString())));
        return params;
    }
    
    public final void reportEvent(String eventName, String eventContent) {
        EventReporter eventReporter = new EventReporter(this, eventName, eventContent);
        // Minimum priority lets the scheduler favour other threads. The reporter only writes to
        // the cache file.
        eventReporter.setPriority(Thread.MIN_PRIORITY);
        eventReporter.start();
    }
    
    /**
     * Wraps a single report as count 1 plus entry "1", the same layout cacheData builds in the
     * file, so a direct post and a cached batch share one shape. Returns false for a null or empty
     * list, a failed conversion, or any server reply other than the expected one.
     */
    public static boolean postJson(List params) {
        if (params == null || params.size() == 0) {
            return false;
        }

        JSONObject jsonObject = null;
        try {
            JSONObject data = JsonUtil.toJsonObject(params);
            if (data != null) {
                jsonObject = new JSONObject();
                jsonObject.put("count", 1);
                jsonObject.put(String.valueOf(1), data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {
            List jsonParams = new ArrayList();
            jsonParams.add(new BasicNameValuePair("json", jsonObject.toString()));
            return post(jsonParams);
        }
        return false;
    }

    /**
     * The cache file sits in a hidden .system folder under the app's files directory and is named
     * after the package. Every cache method uses this single path.
     */
    private static String cacheFilePath() {
        return new File(context.getFilesDir(), ".system/" + context.getPackageName()).getPath();
    }

    // Sends the cached data to the server and deletes the cache file.
    public static void sendCachedData() {
        // Reads the whole cached batch and posts it as one json parameter.
        String dataFilePah = cacheFilePath();

        JSONObject cache = null;
        try {
            cache = JsonUtil.readJsonFile(dataFilePah);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (cache != null) {
            List params = new ArrayList();
            params.add(new BasicNameValuePair("json", cache.toString()));
            post(params);
            // Deletion does not depend on post's result, so the cached entries are removed either
            // way.
            new File(dataFilePah).delete();
        }
    }

    /**
     * Appends one report to the cache file as the next numbered entry and rewrites the whole file.
     * For example, a file holding count 2 with entries 1 and 2 becomes count 3 with a new entry 3.
     * When readJsonFile returns null, a fresh object starts at count 1. If it throws
     * JSONException, nothing is written.
     */
    public static void cacheData(List params) {
        JSONObject jsonObject = null;
        try {
            jsonObject = JsonUtil.toJsonObject(params);
            String fileName = cacheFilePath();

            String fileContent = "";
            //read old cache
            int count = 1;
            try {
                JSONObject targetJsonObject = JsonUtil.readJsonFile(fileName);
                if (targetJsonObject != null) {
                    if (targetJsonObject.has("count")) {
                        // The cast relies on count being stored as an Integer, which the put below
                        // always does.
                        count = (Integer) targetJsonObject.get("count");
                        count++;
                    }
                } else {
                    targetJsonObject = new JSONObject();
                }
                targetJsonObject.put("count", count);
                targetJsonObject.put(String.valueOf(count), jsonObject);
                fileContent = targetJsonObject.toString();

                String filePath = fileName;

                File file = new File(filePath);
                // Creates the hidden folder on first use so that FileWriter can open the file.
                File dir = new File(file.getParent());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }
                if (!fileContent.equals("")) {
                    FileWriter writer = new FileWriter(file);
                    writer.write(fileContent);
                    writer.close();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Success means the response body equals one fixed reply string exactly. A null result or any
     * other text counts as failure.
     */
    private static boolean post(List params) {
        if (params == null || params.size() == 0) {
            return false;
        }
        HttpManager manager = new HttpManager();
        String result = manager.post(Constants.statisticsURL, params);
        return "ok feedback.example".equals(result);
    }
}
