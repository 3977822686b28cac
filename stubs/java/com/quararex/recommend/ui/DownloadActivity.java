/*
 * Stand-in for the download centre screen of the outside recommendation SDK, which no registry
 * serves. It lists the files of the public Download folder: a tap opens one, or returns it when the
 * screen was started to pick a file.
 */
package com.quararex.recommend.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends Activity implements AdapterView.OnItemClickListener {
    private final List<File> files = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Download");
        List<String> names = new ArrayList<String>();
        File[] list = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        if (list != null) {
            for (File file : list) {
                if (file.isFile()) {
                    files.add(file);
                    names.add(file.getName());
                }
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(this);
        setContentView(listView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Uri uri = Uri.fromFile(files.get(position));
        if (Intent.ACTION_PICK.equals(getIntent().getAction())) {
            setResult(RESULT_OK, new Intent().setData(uri));
            finish();
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e) {
                // no viewer for this file
            }
        }
    }
}
