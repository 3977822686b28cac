/*
 * Unpacks a TAR archive, plain or wrapped in bzip2 or gzip according to its file name, into a
 * target directory as a Runnable task that onRefresh can cancel. run reads entries in order and
 * rejects any whose resolved path leaves the target directory. It recreates directories, copies
 * file contents and reports each entry through onEntry before onExtractFinished. Any exception
 * stops the extraction and yields onExtractError with code 0 or 1. A cancellation is noticed
 * between entries and reported from the finally block.
 */
package com.mirovik.star.filemanager.extract;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

import android.util.Log;

import com.mirovik.star.filemanager.adapter.FileInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class TarExtractThread implements ExtractTask {
    private FileInfo fileInfo;

    private File targetDir;
    
    private String targetPath;

    private ExtractListener listener;

    /**
     * Shared between onRefresh, which sets it, and run, which checks it before each entry; it is
     * never reset.
     */
    boolean cancelled;

    public TarExtractThread(FileInfo fileInfo, File targetDir,
            ExtractListener listener) {
        this.fileInfo = fileInfo;
        this.listener = listener;
        this.targetDir = targetDir;
        this.targetPath = targetDir.getAbsolutePath();
        // The trailing separator lets entry names be appended directly and gives checkEntryPath a
        // directory path to canonicalize.
        if (!targetPath.endsWith(File.separator)){
            targetPath = targetPath + File.separator;
        }
    }

    @Override
    public final void onRefresh() {
        cancelled = true;
    }

    /**
     * Both paths are canonicalized, so "..", "." and symbolic links are resolved before
     * comparison. Example: target "/sdcard/out/" and entry "a/../../b" give "/sdcard/b", which
     * does not start with "/sdcard/out/", so an IOException aborts the run. Appending the
     * separator to the prefix stops a sibling such as "/sdcard/outer/b" from matching. An entry
     * resolving exactly to the target directory is allowed.
     */
    private void checkEntryPath(String path) throws IOException {
        String base = new File(targetPath).getCanonicalPath();
        String dest = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!dest.equals(base) && !dest.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target dir: " + path);
        }
    }

    @SuppressWarnings("resource")
    @Override
    public final void run() {
        // 文件输出流
        FileOutputStream fos = null;
        // TAR文件输入流
        TarArchiveInputStream tarInput = null;
        // 数据
        byte[] data = new byte[40960];
        try {
        	if (fileInfo.getFile() == null){
                // Returns with no callback unless cancellation was already requested, since
                // finally still runs.
                return;
            }
        	String lowerName = fileInfo.getFile().getName().toLowerCase();
            // The lowercased suffix chooses the decompression layer, so ".TAR.GZ" and ".tar.gz"
            // behave alike. A name such as "x.tgz" falls through to the uncompressed reader.
            if (lowerName.endsWith(".tar.bz2")){
                tarInput = new TarArchiveInputStream(
                        new BZip2CompressorInputStream(
                                new BufferedInputStream(
                                        new FileInputStream(fileInfo.getFile()
                                                .getAbsoluteFile()))));
            } else if (lowerName.endsWith(".tar.gz")){
                tarInput = new TarArchiveInputStream(
                        new GzipCompressorInputStream(
                        		new BufferedInputStream(
										new FileInputStream(fileInfo.getFile()
												.getAbsoluteFile()))));
            }else {
            	 tarInput = new TarArchiveInputStream(
            			 new FileInputStream(fileInfo.getFile()));
            }

            TarArchiveEntry e = tarInput.getNextEntry();
            // 遍历TAR
            while (e != null) {
                // Cancellation is checked only between entries, so the entry being copied finishes
                // first.
                if (cancelled) {
                    // 已取消，由finally通知
                    return;
                }
                // 解压目标
                File destFile = null;
                // 目标文件名称
                String filename = e.getName();
                // 解压目标文件
                filename = targetPath + filename;
                checkEntryPath(filename);
                // 判断是否是目录
                if (e.isDirectory()) {
                    // 目标目录
                    File dir = new File(filename);
                    if (listener != null){
                        listener.onEntry(dir.getName());
                    }
                    // 新建目录
                    dir.mkdirs();
                } else {
                    // 目标目录
                    File dir = new File(filename).getParentFile();
                    // A file entry reports its parent directory's name: "docs/readme.txt" gives
                    // "docs", and a top-level file gives the target directory's name.
                    if (listener != null){
                        listener.onEntry(dir.getName());
                    }
                    dir.mkdirs();
                    destFile = new File(filename);

                    fos = new FileOutputStream(destFile);
                    // 读取长度
                    int curRead = 0;
                    // 读取数据
                    while ((curRead = tarInput.read(data)) != -1) {
                        fos.write(data, 0, curRead);
                    }
                    fos.close();
                    // Nulling the stream after closing it means finally closes only a stream left
                    // open when an exception interrupts the copy.
                    fos = null;
                }
                // 获取下一个条目
                e = tarInput.getNextEntry();
            }
            if (listener != null){
                listener.onExtractFinished();
            }
        } catch (Exception e) {
            // canWrite is false for a missing or read-only target, which becomes code 1; other
            // failures, including a rejected entry path, become code 0 and are logged.
            if (targetDir == null || targetDir.canWrite()) {
                Log.e("TarExtractThread", "TarExtractThread", e);
                if (listener != null){
                    // 0：解压失败
                    listener.onExtractError(0);
                }
            } else {
                if (listener != null){
                    // 1：目标目录不可写
                    listener.onExtractError(1);
                }
            }
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (tarInput != null) {
                    tarInput.close();
                }
            } catch (Exception e) {
            }
            if (cancelled && listener != null){
                listener.onExtractFinished();
            }
        }
    }

}
