/*
 * Sets up a literal, case-insensitive name search over a given list of files and starts a
 * FileSearchTask with this object from the constructor. The pattern, sourceFiles, results and
 * cancelled flag are left in package-visible fields. If the escaped query fails to compile, a
 * toast is shown and no task is started.
 */
package com.mirovik.star.filemanager.task;

import android.content.Context;
import android.widget.Toast;

import com.mirovik.star.filemanager.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class FileSearch {
    private FileSearchTask task;
    ResultListener listener;
    Pattern pattern;

    List results, sourceFiles;
    private String regex;

    boolean cancelled = false;

    public FileSearch(Context context, String query, List target,
                      ResultListener listener) {
        this.listener = listener;
        sourceFiles = target;
        regex = escapeRegex(query);
        // A fresh, empty list for each search.
        results = new ArrayList();
        try {
            pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE
                    | Pattern.MULTILINE | Pattern.UNICODE_CASE);
            task = new FileSearchTask(this);
            task.execute(new String[0]);
        } catch (PatternSyntaxException e) {
            Toast.makeText(context, R.string.toast_syntax_error,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each metacharacter gets a backslash, so "(1)" becomes \(1\) and is matched as plain text.
     */
    private static String escapeRegex(String unescapdRegex) {
        final String escaped = ".^$[]{}*+?|()\\";
        StringBuilder sb = new StringBuilder();
        int length = unescapdRegex.length();
        for (int i = 0; i < length; i++) {
            char c = unescapdRegex.charAt(i);
            int index = escaped.indexOf(c);
            if (index >= 0) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Sets the flag before cancelling the task. If the pattern failed to compile, task is null and
     * only the flag changes.
     */
    public final void cancel() {
        cancelled = true;
        if (task != null) {
            task.cancel(true);
        }

    }
}
