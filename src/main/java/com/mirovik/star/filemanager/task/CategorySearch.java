/*
 * Starts a name search below a folder, limited to one file category, by running a
 * CategorySearchTask that reads this object's fields. The query is escaped so it matches
 * literally, compiled case-insensitively, and the task is started from the constructor. If
 * compilation fails, a toast is shown and no task exists. cancel() and isFinished() share the
 * cancelled flag with the running task.
 */
package com.mirovik.star.filemanager.task;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.mirovik.star.filemanager.R;

import java.io.File;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class CategorySearch {
    private CategorySearchTask task;
    String categoryRegex = "";
    SearchListener listener;
    Pattern pattern;
    private String escapedQuery;
    File root;
    int category;

    private boolean debug = false;

    boolean cancelled, recursive;

    public CategorySearch(Context context, String query,
                          File searchRoot, SearchListener listener, int fileCategory) {

        // Categories 1 to 6 pick an extension pattern; other values leave categoryRegex empty, and
        // the task handles 0 and 7 without it.
        category = fileCategory;

        switch (category) {
            case 4: // 文档
                categoryRegex = "^.+\\.(doc|docx|pdf|xls|xlsx|ppt|pptx|txt|epub)$";
                break;

            case 6: // 压缩文件
                categoryRegex = "^.+\\.(kz|jar|zip|gz|bz2|tar|7z|rar)$";
                break;

            case 5: // APK
                categoryRegex = "^.+\\.(apk)$";
                break;

            case 3: // 视频
                categoryRegex = "^.+\\.(mp4|3gp|avi|mov|rm|rmvb|wmv|flv|mpg|mkv|mpeg)$";
                break;

            case 2: // 音频
                categoryRegex = "^.+\\.(imy|mp3|3gpp|mid|wav|midi|wma|aac|vqf|flac|ape|ogg|m4a|aiff|amr|awb)$";
                break;

            case 1: // 图片
                categoryRegex = "^.+\\.(jpg|png|bmp|jpeg|jpe|gif|tif|tga)$";
                break;

            default:
                break;
        }

        cancelled = false;
        // Set before the task starts, so the task takes the recursive scanPath route.
        recursive = true;
        this.listener = listener;

        escapedQuery = escapeRegex(query);
        if (debug) {
            Log.e("mQuery", "mQuery=" + escapedQuery);
        }
        root = searchRoot;

        try {
            pattern = Pattern.compile(escapedQuery, Pattern.CASE_INSENSITIVE
                    | Pattern.MULTILINE | Pattern.UNICODE_CASE);
            task = new CategorySearchTask(this);
            task.execute(new String[0]);
        } catch (PatternSyntaxException e) {
            Toast.makeText(context, R.string.toast_syntax_error,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Backslash-escapes every regex metacharacter, so "a.b" becomes a\.b and matches only a
     * literal dot.
     */
    private static String escapeRegex(String unescapedRegex) {
        final String escaped = ".^$[]{}*+?|()\\";
        StringBuilder sb = new StringBuilder();
        int length = unescapedRegex.length();
        for (int i = 0; i < length; i++) {
            char c = unescapedRegex.charAt(i);
            int index = escaped.indexOf(c);
            if (index >= 0) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * True when no task was made, after cancel(), or once the task has finished its walk and set
     * cancelled itself.
     */
    public final boolean isFinished() {
        return task == null || cancelled;
    }

    public final void cancel() {
        cancelled = true;
        if (task != null) {
            task.onCancelled();
        }

    }
}
