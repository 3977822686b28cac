/*
 * Runs a CategorySearch in the background. It reads the pattern, root, category and cancelled flag
 * from its owner and reports each hit to the owner's listener. onPreExecute announces the start
 * and doInBackground walks the tree with scanPath, or checks only the root and its direct children
 * when recursive is off. onPostExecute then reports the finish. Hits are reported from the
 * background thread as they are found.
 */
package com.mirovik.star.filemanager.task;

import android.os.AsyncTask;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;
import com.mirovik.star.filemanager.util.FileUtil;

import java.io.File;

final class CategorySearchTask extends AsyncTask {
    final CategorySearch owner;

    CategorySearchTask(CategorySearch search) {
        super();
        owner = search;
    }

    protected final Object doInBackground(Object[] params) {
        // Never changed, so the result is always true.
        boolean needUpdate = true;
        if (!isCancelled()) {
            if (owner.recursive) {
                scanPath(owner.root);
            } else if (owner.root != null && !owner.cancelled)
                if (!owner.root.isDirectory()) {
                    // Non-recursive mode on a single file: only the root's own name is tested,
                    // against the query alone with no category.
                    if (owner.pattern.matcher(owner.root.getName()).find()) {
                        FileInfo fi = new FileInfo(owner.root, FileUtil
                                .getFileIconResId(owner.root));
                        if (!owner.cancelled)
                            owner.listener.onResult(fi);
                    }
                } else {
                    // Non-recursive mode on a folder: direct children only, files and folders
                    // alike, by query only.
                    File[] files = owner.root.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            if (owner.cancelled)
                                break;

                            if (!file.isDirectory()) {
                                if (owner.pattern.matcher(file.getName()).find()
                                        && !owner.cancelled) {
                                    FileInfo fi = new FileInfo(file,
                                            FileUtil.getFileIconResId(file));
                                    if (!owner.cancelled)
                                        owner.listener.onResult(fi);
                                }
                            } else {
                                if (owner.pattern.matcher(file.getName()).find()
                                        && !owner.cancelled) {
                                    FileInfo fi = new FileInfo(file,
                                            R.drawable.icon_folder);
                                    if (!owner.cancelled)
                                        owner.listener.onResult(fi);
                                }
                            }
                        }
                    }
                }
            // Marks the owner finished once the walk ends, which makes isFinished() true.
            owner.cancelled = true;
        }
        return needUpdate;
    }

    protected final void onCancelled() {
        super.onCancelled();
    }

    protected final void onPostExecute(Object o) {
        // Unboxes the Boolean returned by doInBackground.
        super.onPostExecute(((Boolean) o).booleanValue());
        if (owner.listener != null
                && !isCancelled()) {
            owner.listener.onFinish();
        }
    }

    protected final void onPreExecute() {
        super.onPreExecute();
        if (owner.listener != null)
            owner.listener.onSearchStart();
    }

    /**
     * Recursive walk. A file passes when its lowercased name contains the query and fits the
     * category: any name for 0, none of the six known extension lists for 7, and categoryRegex
     * otherwise. For example, query "song" with category 2 accepts "My Song.MP3", because
     * lowercasing lets "mp3" match the audio pattern. Folders are reported only in category 0.
     */
    private void scanPath(File f) {
        if (f != null) {
            if (owner.cancelled)
                return;
            if (!f.isDirectory()) {
                String fileName = f.getName().toLowerCase();
                if (owner.category == 0) { // 所有文件
                    if (owner.pattern.matcher(fileName).find()
                            && !owner.cancelled) {
                        FileInfo fi = new FileInfo(f, FileUtil
                                .getFileIconResId(f));
                        owner.listener.onResult(fi); // 搜索结果
                    }
                } else if (owner.category == 7) { // 杂项文件
                    if (owner.pattern.matcher(fileName).find()
                            && !owner.cancelled
                            && !fileName.matches("^.+\\.(jpg|png|bmp|jpeg|jpe|gif|tif|tga)$") // 非图片文件格式
                            && !fileName.matches("^.+\\.(imy|mp3|3gpp|mid|wav|midi|wma|aac|vqf|flac|ape|ogg|m4a|aiff|amr|awb)$") // 非音频文件格式
                            && !fileName.matches("^.+\\.(mp4|3gp|avi|mov|rm|rmvb|wmv|flv|mpg|mkv|mpeg)$") // 非视频文件格式
                            && !fileName.matches("^.+\\.(doc|docx|pdf|xls|xlsx|ppt|pptx|txt|epub)$") // 非文档文件格式
                            && !fileName.matches("^.+\\.(apk)$") // 非APK文件格式
                            && !fileName.matches("^.+\\.(kz|jar|zip|gz|bz2|tar|7z|rar)$")) { // 非压缩文件格式
                        FileInfo fi = new FileInfo(f, FileUtil
                                .getFileIconResId(f));
                        owner.listener.onResult(fi); // 搜索结果
                    }
                } else if (owner.pattern.matcher(fileName).find()
                        && !owner.cancelled
                        && fileName.matches(owner.categoryRegex)) {
                    FileInfo fi = new FileInfo(f, FileUtil
                            .getFileIconResId(f));
                    owner.listener.onResult(fi); // 搜索结果
                }
            } else {
                // The root folder itself is never reported, only entries below it; each child
                // folder is listed in turn by its own scanPath call.
                File files[] = f.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (owner.cancelled)
                            break;

                        String fileName = file.getName().toLowerCase();
                        if (file.isDirectory()) {
                            if (owner.category == 0) { // 所有文件
                                if (owner.pattern.matcher(fileName).find()
                                        && !owner.cancelled) {
                                    FileInfo fi = new FileInfo(file,
                                            R.drawable.icon_folder);
                                    owner.listener.onResult(fi); // 搜索结果
                                }
                                // Subfolders are searched whether or not their own name matched.
                                scanPath(file);
                            } else {
                                scanPath(file);
                            }
                        } else {
                            if (owner.category == 0) { // 所有文件
                                if (owner.pattern.matcher(fileName).find()
                                        && !owner.cancelled) {
                                    FileInfo fi = new FileInfo(file, FileUtil
                                            .getFileIconResId(file));
                                    owner.listener.onResult(fi); // 搜索结果
                                }
                            } else if (owner.category == 7) { // 杂项文件
                                if (owner.pattern.matcher(fileName).find()
                                        && !owner.cancelled
                                        && !fileName.matches("^.+\\.(jpg|png|bmp|jpeg|jpe|gif|tif|tga)$") // 非图片文件格式
                                        && !fileName.matches("^.+\\.(imy|mp3|3gpp|mid|wav|midi|wma|aac|vqf|flac|ape|ogg|m4a|aiff|amr|awb)$") // 非音频文件格式
                                        && !fileName.matches("^.+\\.(mp4|3gp|avi|mov|rm|rmvb|wmv|flv|mpg|mkv|mpeg)$") // 非视频文件格式
                                        && !fileName.matches("^.+\\.(doc|docx|pdf|xls|xlsx|ppt|pptx|txt|epub)$") // 非文档文件格式
                                        && !fileName.matches("^.+\\.(apk)$") // 非APK文件格式
                                        && !fileName.matches("^.+\\.(kz|jar|zip|gz|bz2|tar|7z|rar)$")) { // 非压缩文件格式
                                    FileInfo fi = new FileInfo(file, FileUtil
                                            .getFileIconResId(file));
                                    owner.listener.onResult(fi); // 搜索结果
                                }
                            } else if (owner.pattern.matcher(fileName).find()
                                    && !owner.cancelled
                                    && fileName.matches(owner.categoryRegex)) {
                                FileInfo fi = new FileInfo(file, FileUtil
                                        .getFileIconResId(file));
                                owner.listener.onResult(fi); // 搜索结果
                            }
                        }
                    }
                }
            }
        }
    }

}
