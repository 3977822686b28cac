package com.mirovik.star.filemanager.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.mirovik.star.filemanager.adapter.FileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileActionsTest {

    private Intent sent(Activity activity) {
        return (Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void aRingtoneIsIndexedAndBecomesTheDefault() throws Exception {
        File root = TestCard.mount();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File song = TestCard.write(new File(root, "Music/bell.mp3"), 10);

        assertTrue(FileActions.setAsRingtone(activity, song, true, false, true));

        Cursor row = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { "_id", "title" }, "_data=?", new String[] { song.getAbsolutePath() }, null);
        row.moveToFirst();
        assertEquals("bell", row.getString(1));
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row.getLong(0));
        row.close();
        assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
        assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void severalFilesOrAFolderGoOutAsOneMultipleSend() throws Exception {
        File root = TestCard.mount();
        File a = TestCard.write(new File(root, "dir/a.txt"), 1);
        File b = TestCard.write(new File(root, "dir/sub/b.txt"), 1);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<FileInfo> selection = new ArrayList<FileInfo>();
        selection.add(new FileInfo(a, 0));
        selection.add(new FileInfo(b, 0));

        FileActions.getInstance(activity).shareFiles(selection);
        Intent files = sent(activity);
        FileActions.getInstance(activity).share(new File(root, "dir"));
        Intent folder = sent(activity);

        assertEquals(Intent.ACTION_SEND_MULTIPLE, files.getAction());
        List<Uri> uris = files.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.fromFile(a), uris.get(0));
        assertEquals(2, uris.size());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, folder.getAction());
        assertEquals(2, folder.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }
}
