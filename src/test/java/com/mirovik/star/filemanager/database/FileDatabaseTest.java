package com.mirovik.star.filemanager.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.os.Environment;

import com.mirovik.star.filemanager.task.TestCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileDatabaseTest {

    private FileDatabase db;

    @Before
    public void setUp() throws Exception {
        TestCard.mount();
        db = new FileDatabase(RuntimeEnvironment.getApplication()).open();
    }

    @Test
    public void aNewDatabaseHoldsTheCardAndCameraFavouritesAndTheirCount() {
        Cursor favorites = db.queryFavorites();
        assertEquals(2, favorites.getCount());
        favorites.moveToFirst();
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), favorites.getString(1));
        favorites.moveToNext();
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM").getAbsolutePath(), favorites.getString(1));
        favorites.close();
        Cursor stats = db.queryStatistics();
        assertEquals(1, stats.getCount());
        stats.moveToFirst();
        assertEquals(2, stats.getInt(16));
        stats.close();
    }

    @Test
    public void bookmarksAreListedPerBookAndDeletedById() {
        long first = db.insertBookmark("/sdcard/a.txt", "Page 1", 0, 100, "It was");
        db.insertBookmark("/sdcard/a.txt", "Page 2", 100, 200, "a dark");
        db.insertBookmark("/sdcard/b.txt", "Page 1", 0, 100, "night");

        db.deleteBookmark(first);

        Cursor marks = db.findBookmarksByFileName("/sdcard/a.txt");
        assertEquals(1, marks.getCount());
        marks.moveToFirst();
        assertEquals(100, marks.getInt(marks.getColumnIndex("begin")));
        assertEquals("Page 2", marks.getString(marks.getColumnIndex("postion")));
        marks.close();
    }
}
