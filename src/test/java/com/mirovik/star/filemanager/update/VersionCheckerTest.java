package com.mirovik.star.filemanager.update;

import static org.junit.Assert.assertEquals;

import example.hosts.HostsServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The version file as the stand-in files.example serves it. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckerTest implements UpdateCallback {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HostsServer server;
    private UpdateInfo found;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void readsCodeUrlAndDescription() throws Exception {
        File version = new File(tmp.getRoot(), "upload/file_manager_version.php");
        version.getParentFile().mkdirs();
        Files.write(version.toPath(), "27\nhttp://files.example/filemanager.apk\nFaster search\nSmaller archives\n".getBytes(StandardCharsets.UTF_8));
        server = HostsServer.start(80, tmp.getRoot());
        VersionChecker checker = new VersionChecker();
        checker.setCallback(this);
        checker.run();
        assertEquals("27", found.getVersionCode());
        assertEquals("http://files.example/filemanager.apk", found.getUrl());
        assertEquals("Faster search\nSmaller archives", found.getDescription());
    }

    @Override
    public void onVersionFound(UpdateInfo info) {
        found = info;
    }

    @Override
    public void onError() {
        throw new AssertionError("check failed");
    }
}
