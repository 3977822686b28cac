/*
 * Drives a two-step login through OpenAPI as a process-wide singleton. login starts a fast login
 * with this object as callback. callBack records the result code and, on code 0 with a username,
 * runs a LoginTask on a new maximum-priority thread that reports back through onLoginResult.
 * Failures at either step are fed back to OpenAPI.
 */
package com.mirovik.star.filemanager.task;

import android.content.Context;

import com.mirovik.star.filemanager.analytics.Statistics;
import com.mirovik.star.filemanager.network.LoginListener;
import com.mirovik.star.filemanager.network.LoginTask;
import com.mirovik.star.filemanager.util.Strings;
import com.quararex.woa.android.OpenAPI;
import com.quararex.woa.android.callback.FastLoginCallBack;

public final class LoginManager
    implements
        LoginListener,
        FastLoginCallBack
{

    private LoginTask loginTask;

    private Thread loginThread;

    private Context context;

    public static LoginManager instance;

    private int progress = 0;

    private LoginManager(Context context) {
        super();
        this.context = context;
        OpenAPI.init(context);
    }

    /**
     * Keeps the first context; later calls return the same instance whatever argument they pass.
     */
    public static LoginManager getInstance(Context context) {
        if (instance == null) {
            instance = new LoginManager(context);
        }
        return instance;
    }

    public void login() {
        OpenAPI.fastLogin(this, 1, false, context, null);
    }

    @Override
    public void onLoginResult(int resultCode, String qsdInfo, String message) {
        // Code 1 means success; a qsdInfo longer than one character becomes the statistics device
        // id.
        if (resultCode == 1) {
            if (!Strings.isEmpty(qsdInfo) && qsdInfo.length() > 1) {
                Statistics.getInstance(context).initDeviceId(qsdInfo);
            }
            OpenAPI.loginFeedBack(context, true, 0, message);
        }
        else {
            // Failure feedback carries the code last stored by callBack.
            OpenAPI.loginFeedBack(context, false, progress, "");
        }
    }

    @Override
    public void callBack(int resultCode, String unionCode, String imei, String username) {
        progress = resultCode;
        // An empty username ends the flow without any feedback.
        if (!Strings.isEmpty(username)) {
            if (resultCode == 0) {
                loginTask = new LoginTask(username, this);
                loginThread = new Thread(loginTask);
                loginThread.setPriority(Thread.MAX_PRIORITY);
                loginThread.start();
            }
            else {
                OpenAPI.loginFeedBack(context, false, progress, "");
            }
        }
    }

}
