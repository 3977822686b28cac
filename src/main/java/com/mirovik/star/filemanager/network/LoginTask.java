/*
 * Sends an account identifier to a fixed login endpoint and reports the parsed reply to a
 * LoginListener. The constructor builds a form body sid=<value>, removing CR and LF characters and
 * URL-encoding non-empty input; run then posts it and reads the whole response. The listener is
 * called on whatever thread executes run.
 */
package com.mirovik.star.filemanager.network;

import android.util.Log;

import com.mirovik.star.filemanager.util.Strings;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public final class LoginTask implements Runnable {

    public LoginTask(String acctInfo, LoginListener loginListener) {
        successCode = 1;
        failureCode = -1;
        params = "sid=" +
                (!Strings.isEmpty(acctInfo) ? URLEncoder.encode(acctInfo.replace("\r", "").replace("\n", "")) : acctInfo);
        listener = loginListener;
    }

    public final void run() {
        URL url;
        InputStream is;
        URLConnection conn;
        BufferedReader reader;
        reader = null;
        is = null;
        try {
            url = new URL(LoginTask.this.url);
            conn = url.openConnection();
            conn.setRequestProperty("User-Agent", "Mozilla/4.0");
            // Connect and read each time out after ten seconds; a timeout lands in the catch block
            // and reports -1 with empty strings.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setDoOutput(true);
            conn.connect();

            OutputStream os = conn.getOutputStream();
            os.write(params.getBytes("UTF-8"));
            os.flush();
            is = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is));
            StringBuffer sb = new StringBuffer();
            // Lines are rejoined with "\n", so line breaks inside the response survive but a
            // trailing one is dropped.
            while (true) {
                String line = reader.readLine();
                if (line == null)
                    break;
                if (sb.length() > 0)
                    sb.append("\n");
                sb.append(line);
            }
            // The response carries two parts separated by '@'
            if (listener != null && !Strings.isEmpty(sb.toString())) {
                // String.split drops trailing empty parts, so "abc@" yields one element and
                // reports -1 with empty strings, while "@xyz" yields two and reports -1 with an
                // empty first part.
                String ret[] = sb.toString().split("@");
                if (ret != null && ret.length == 2) {
                    if (!Strings.isEmpty(ret[0]) && !Strings.isEmpty(ret[1])) {
                        listener.onLoginResult(1, ret[0], ret[1]);
                    } else {
                        listener.onLoginResult(-1, ret[0], ret[1]);
                    }
                } else {
                    listener.onLoginResult(-1, "", "");
                }
            } else {
                listener.onLoginResult(-1, "", "");
            }

        } catch (Exception e) {
            Log.e("Exception", "Exception", e);
            if (listener != null) {
                listener.onLoginResult(-1, "", "");
            }
        } finally {
            // Closing errors are ignored so they never replace the outcome already sent to the
            // listener.
            try {
                if (reader != null)
                    reader.close();
                if (is != null)
                    is.close();
            } catch (Exception exception3) {
            }
        }
    
    }

    private String url = "http://token.example/phone_token/index.php";
    private String params;
    private final int successCode;
    private final int failureCode;
    private LoginListener listener;
}
