/*
 * Filters an existing list of FileInfo entries to those whose file name contains a keyword,
 * literally and case-insensitively, by starting a ResultFilterTask from the constructor. Matches
 * go into results, which the task hands to the listener. If the pattern fails to compile, a toast
 * is shown and nothing runs.
 */
package com.mirovik.star.filemanager.task;

import android.content.Context;
import android.widget.Toast;

import com.mirovik.star.filemanager.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class ResultFilter {
    private ResultFilterTask task;
    ResultCallback listener;
    Pattern pattern;

    List results;
    List source;
    private String escapedRegex;

    boolean cancelled = false;

    public ResultFilter(Context context, String keyword, List source,
                        ResultCallback listener) {
        this.listener = listener;
        this.source = source;
        escapedRegex = escapeRegex(keyword);
        results = new ArrayList();
        try {
            pattern = Pattern.compile(escapedRegex, Pattern.CASE_INSENSITIVE
                    | Pattern.MULTILINE | Pattern.UNICODE_CASE);
            task = new ResultFilterTask(this);
            task.execute(new String[0]);
        } catch (PatternSyntaxException e) {
            Toast.makeText(context, R.string.toast_syntax_error,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Backslash-escapes regex metacharacters, so "a+b" becomes a\+b and the keyword is matched as
     * plain text.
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
     * The flag does the stopping: it is read for each entry and blocks the onFilterDone call.
     * onCancelled() is called directly and does not stop the AsyncTask.
     */
    public final void cancel() {
        cancelled = true;
        if (task != null) {
            task.onCancelled();
        }

    }
}
