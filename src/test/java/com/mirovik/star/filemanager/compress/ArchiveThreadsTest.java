package com.mirovik.star.filemanager.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.mirovik.star.filemanager.FileManagerApplication;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.adapter.LayoutSpacing;
import com.mirovik.star.filemanager.adapter.StorageStats;
import com.mirovik.star.filemanager.database.FileDatabase;
import com.mirovik.star.filemanager.extract.Bzip2ExtractThread;
import com.mirovik.star.filemanager.extract.ExtractListener;
import com.mirovik.star.filemanager.extract.ExtractTask;
import com.mirovik.star.filemanager.extract.GzipExtractThread;
import com.mirovik.star.filemanager.extract.JarExtractThread;
import com.mirovik.star.filemanager.extract.TarExtractThread;
import com.mirovik.star.filemanager.extract.ZipExtractThread;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Each compress thread's archive, read back by the extract thread the file browser picks for it. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveThreadsTest implements CompressListener, ExtractListener {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> heard = new ArrayList<String>();
    private FileDatabase database;
    private FileManagerApplication app;
    private File docs;
    private File out;

    @Before
    public void setUp() throws Exception {
        app = (FileManagerApplication) RuntimeEnvironment.getApplication();
        FileManagerApplication.setAdapter(new LayoutSpacing());
        FileManagerApplication.setListAdapter(new StorageStats());
        database = new FileDatabase(app);
        docs = tmp.newFolder("docs");
        write(new File(docs, "a.txt"), "first 文件");
        write(new File(docs, "sub/b.txt"), "second");
        out = tmp.newFolder("out");
    }

    @Test
    public void zipReadsBack() throws Exception {
        File zip = new File(tmp.getRoot(), "docs.zip");
        roundTrip(new ZipCompressThread(list(docs), tmp.getRoot(), zip.getPath(), this, database, app), zip,
                new ZipExtractThread(new FileInfo(zip, 0), out, this), "docs/a.txt", "docs/sub/b.txt");
    }

    @Test
    public void jarReadsBack() throws Exception {
        File jar = new File(tmp.getRoot(), "docs.jar");
        roundTrip(new JarCompressThread(list(docs), tmp.getRoot(), jar.getPath(), this, database, app), jar,
                new JarExtractThread(new FileInfo(jar, 0), out, this), "docs/a.txt", "docs/sub/b.txt");
    }

    @Test
    public void tarKeepsNamesLongerThan100Bytes() throws Exception {
        String longPath = "docs/" + String.join("", Collections.nCopies(12, "directory/")) + "c.txt";
        write(new File(tmp.getRoot(), longPath), "deep");
        File tar = new File(tmp.getRoot(), "docs.tar");
        roundTrip(new TarCompressThread(list(docs), tmp.getRoot(), tar.getPath(), this, database, app), tar,
                new TarExtractThread(new FileInfo(tar, 0), out, this), "docs/a.txt", longPath);
    }

    @Test
    public void bzip2ReadsBack() throws Exception {
        File bz2 = new File(docs, "a.txt.bz2");
        roundTrip(new Bzip2CompressThread(new FileInfo(new File(docs, "a.txt"), 0), docs, bz2.getPath(), this, database, app), bz2,
                new Bzip2ExtractThread(new FileInfo(bz2, 0), new File(out, "docs"), this), "docs/a.txt");
    }

    @Test
    public void gzipReadsBack() throws Exception {
        File gz = new File(docs, "a.txt.gz");
        roundTrip(new GzipCompressThread(new FileInfo(new File(docs, "a.txt"), 0), docs, gz.getPath(), this, database, app), gz,
                new GzipExtractThread(new FileInfo(gz, 0), new File(out, "docs"), this), "docs/a.txt");
    }

    @Test
    public void entryOutsideTheTargetIsRefused() throws Exception {
        File zip = new File(tmp.getRoot(), "evil.zip");
        ZipArchiveOutputStream stream = new ZipArchiveOutputStream(zip);
        stream.putArchiveEntry(new ZipArchiveEntry("../evil.txt"));
        stream.write("x".getBytes(StandardCharsets.UTF_8));
        stream.closeArchiveEntry();
        stream.close();
        new ZipExtractThread(new FileInfo(zip, 0), out, this).run();
        assertEquals(Collections.singletonList("extract error 0"), heard);
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }

    /** Archive done, its closed length recorded once, then each file extracted as it was. */
    private void roundTrip(CompressTask compress, File archive, ExtractTask extract, String... paths) throws Exception {
        compress.run();
        assertEquals("finished", heard.get(heard.size() - 1));
        assertEquals(archive.length(), FileManagerApplication.getListAdapter().getFree());
        assertEquals(1, FileManagerApplication.getAdapter().getRight());
        heard.clear();
        new File(out, "docs").mkdirs();
        extract.run();
        assertEquals("extracted", heard.get(heard.size() - 1));
        for (String path : paths) {
            assertEquals(read(new File(tmp.getRoot(), path)), read(new File(out, path)));
        }
    }

    private static List list(File file) {
        return Collections.singletonList(new FileInfo(file, 0));
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(file);
        stream.write(text.getBytes(StandardCharsets.UTF_8));
        stream.close();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Override
    public void onFinished() {
        heard.add("finished");
    }

    @Override
    public void onError(int errorType) {
        heard.add("error " + errorType);
    }

    @Override
    public void onFileStart(String filename) {
    }

    @Override
    public void onExtractFinished() {
        heard.add("extracted");
    }

    @Override
    public void onEntry(String name) {
    }

    @Override
    public void onExtractError(int error) {
        heard.add("extract error " + error);
    }
}
