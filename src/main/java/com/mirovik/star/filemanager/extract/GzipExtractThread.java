/*
 * Decompresses one gzip file into a single output file inside a target directory, as a Runnable
 * task that onRefresh can stop. The constructor fixes the target path. run derives the output name
 * by removing the source name's last extension and streams decompressed data across in 40960-byte
 * chunks. The listener then gets onExtractFinished on success or after cancellation, or
 * onExtractError with code 0 or 1 on failure. onRefresh and run share only the cancelled flag.
 */
package com.mirovik.star.filemanager.extract;

import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

import android.util.Log;

import com.mirovik.star.filemanager.adapter.FileInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class GzipExtractThread implements ExtractTask {
    private FileInfo fileInfo;

    private File targetDir;
    
    private String targetPath;

    private ExtractListener listener;

    /**
     * Written by onRefresh and polled by run; it is never reset, so cancellation is one-way for an
     * instance.
     */
    boolean cancelled;

    public GzipExtractThread(FileInfo fileInfo, File targetDir,
            ExtractListener listener) {
        this.fileInfo = fileInfo;
        this.listener = listener;
        this.targetDir = targetDir;
        this.targetPath = targetDir.getAbsolutePath();
        // Ensures the path ends with a separator so targetPath + fileName names a child; without
        // it "/sdcard/out" and "b.txt" would join into "/sdcard/outb.txt".
        if (!targetPath.endsWith(File.separator)){
            targetPath = targetPath + File.separator;
        }
    }

    @Override
    public final void onRefresh() {
        cancelled = true;
    }

    @Override
    public final void run() {
        // 解压目标
        File destFile = null;
        // 文件输出流
        FileOutputStream fos = null;
        // 数据
        byte[] data = new byte[40960];
        try {
            // 压缩文件名称
            String gzFileName = fileInfo.getFile().getName();
            // 目标文件名称
            String fileName = null;
            // 扩展名位置
            int extPos = gzFileName.lastIndexOf(".");

            // Example: "archive.tar.gz" becomes "archive.tar", so only the gzip layer is removed.
            // A dot at index 0, as in ".gz", or no dot at all keeps the full name.
            fileName = extPos > 0 ? gzFileName.substring(0, extPos) : gzFileName;
            // 解压目标文件
            destFile = new File(targetPath + fileName);
            // gz文件输入流
            if (fileInfo.getFile() != null) {
                GzipCompressorInputStream gis = new GzipCompressorInputStream(
                        new BufferedInputStream(new FileInputStream(fileInfo.getFile()
                                        .getAbsoluteFile())));

                // 目标文件输出流
                fos = new FileOutputStream(destFile);
                // 读取长度
                int curRead = 0;
                // 读取数据
                while ((curRead = gis.read(data)) != -1) {
                    // Checked before each 40960-byte write. Returning here still runs finally,
                    // which closes the output and reports onExtractFinished, not onExtractError.
                    if (cancelled) {
                        // 已取消，由finally通知
                        return;
                    }
                    fos.write(data, 0, curRead);
                }
                if (listener != null) {
                    listener.onExtractFinished();
                }
            }
        } catch (Exception e) {
            Log.e("GZipExtractThread", "GZipExtractThread", e);
            // 删除目标文件
            if (destFile != null && destFile.exists()) {
                destFile.delete();
            }
            // canWrite returns false when the directory is missing or read-only, which maps to
            // error 1; all other failures map to error 0.
            if (targetDir == null || targetDir.canWrite()) {
                if (listener != null) {
                    // 0：解压失败
                    listener.onExtractError(0);
                }
            } else {
                if (listener != null) {
                    // 1：目标目录不可写
                    listener.onExtractError(1);
                }
            }
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                // 输出日志记录
                e.printStackTrace();
            }
            if (cancelled && listener != null){
                listener.onExtractFinished();
            }
        }
    }

}
