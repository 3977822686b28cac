/*
 * Background filter for a FileSearch: doInBackground adds each AppItem in sourceFiles whose label
 * contains a match of the search pattern to the shared results list, and onPostExecute hands that
 * list to the search's listener.
 */
package com.mirovik.star.filemanager.task;

import android.os.AsyncTask;

import com.mirovik.star.filemanager.adapter.AppItem;

import java.util.List;

final class FileSearchTask extends AsyncTask {

    final FileSearch state;

    FileSearchTask(FileSearch search) {
        super();
        this.state = search;
    }

    @Override
    protected Object doInBackground(Object... params) {
        if (!isCancelled() && this.state.sourceFiles != null && !this.state.cancelled) {
            for (AppItem item : (List<AppItem>) this.state.sourceFiles) {
                // The cancelled flag is checked per item but does not end the loop; it only stops
                // later items from being added.
                if (this.state.pattern.matcher(item.label).find() && !this.state.cancelled) {
                    this.state.results.add(item);
                }
            }
        }
        return Boolean.TRUE;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        if (this.state.listener != null) {
            this.state.listener.onResult(this.state.results);
        }
    }

}
