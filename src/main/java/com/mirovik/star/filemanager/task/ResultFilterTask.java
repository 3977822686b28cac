/*
 * Background step of a ResultFilter. It scans the owner's source list and adds each entry whose
 * file name matches the pattern to the owner's results. On completion it passes results to the
 * owner's callback unless the owner was cancelled.
 */
package com.mirovik.star.filemanager.task;

import android.os.AsyncTask;

import com.mirovik.star.filemanager.adapter.FileInfo;

import java.util.List;

final class ResultFilterTask extends AsyncTask {
    final ResultFilter owner;

    ResultFilterTask(ResultFilter filter) {
        super();
        owner = filter;
    }

    protected final Object doInBackground(Object[] params) {
        if (!isCancelled() && owner.source != null) {
            if (!owner.cancelled) {
                // Entries with no file are skipped; after cancel, the loop still runs to the end
                // but adds nothing more.
                for (final FileInfo fileInfo : (List<FileInfo>) owner.source) {
                    if (fileInfo.getFile() != null
                            && owner.pattern.matcher(fileInfo.getFile().getName()).find()
                            && !owner.cancelled) {
                        owner.results.add(fileInfo);
                    }
                }
            }

        }
        return true;
    }

    protected final void onCancelled() {
        super.onCancelled();
    }

    protected final void onPostExecute(Object o) {
        if (owner.listener != null && !owner.cancelled) {
            owner.listener.onFilterDone(owner.results);
        }
    }
}
