package com.mirovik.star.filemanager.task;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;
import com.mirovik.star.filemanager.database.FileDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PathUpdateTaskTest {

    @Test
    public void renamingAFolderRewritesTheStoredPathsAndSays10() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = TestCard.mount();
        File song = TestCard.write(new File(root, "old/song.mp3"), 10);
        MediaProvider.scanFile(app.getContentResolver(), song);
        FileDatabase db = new FileDatabase(app).open();
        db.insertDocument(new File(root, "old/a.pdf").getAbsolutePath(), 0);
        db.insertFavorite(new File(root, "old").getAbsolutePath());
        db.insertVideo(new File(root, "old/clip.rm").getAbsolutePath(), 0);
        String sibling = new File(root, "older/b.pdf").getAbsolutePath();
        db.insertDocument(sibling, 0);
        MediaProvider.scanFile(app.getContentResolver(), TestCard.write(new File(root, "older/tune.mp3"), 10));
        final List<Integer> messages = new ArrayList<Integer>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        };
        String oldPath = new File(root, "old").getAbsolutePath();
        String newPath = new File(root, "new").getAbsolutePath();

        new PathUpdateTask(app, handler, oldPath, newPath, db).run();
        ShadowLooper.idleMainLooper();

        assertEquals(10, (int) messages.get(0));
        db.open();
        Cursor doc = db.findDocumentsByPath(newPath + "/a.pdf");
        Cursor favorite = db.findFavoritesByPath(newPath);
        Cursor video = db.findVideosByPath(newPath + "/clip.rm");
        assertEquals(1, doc.getCount());
        assertEquals(1, favorite.getCount());
        assertEquals(1, video.getCount());
        Cursor untouched = db.findDocumentsByPath(sibling);
        assertEquals(1, untouched.getCount());
        untouched.close();
        doc.close();
        favorite.close();
        video.close();
        db.close();
        Cursor audio = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { "_data" }, null, null, "_data");
        audio.moveToFirst();
        assertEquals(newPath + "/song.mp3", audio.getString(0));
        audio.moveToNext();
        assertEquals(new File(root, "older/tune.mp3").getAbsolutePath(), audio.getString(0));
        audio.close();
    }
}
