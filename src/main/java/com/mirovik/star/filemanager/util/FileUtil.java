/*
 * Helpers for a file list: picking an icon drawable from a file's extension, and gathering file
 * Uris from a list of FileInfo entries. collectUris takes each entry in turn; a plain file becomes
 * one Uri, while a directory is handed to collectFileUris, which recurses through subdirectories
 * and adds only files, so directories themselves never appear in the result.
 */
package com.mirovik.star.filemanager.util;

import android.net.Uri;

import com.mirovik.star.filemanager.R;
import com.mirovik.star.filemanager.adapter.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FileUtil {

       /**
        * The name is lower-cased first, so "A.JPG" and "a.jpg" match alike; suffixes are tested in
        * order and the first match wins, so "backup.tar.gz" gets the bz/gz icon, not the tar one,
        * and a name with no listed suffix gets the generic file icon.
        */
       public static int getFileIconResId(File file) {
        int icon_id = R.drawable.icon_file;
        String name = file.getName().toLowerCase();
        if (name.endsWith(".apk")) {
            return R.drawable.icon_apk;
        } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".jpe")) {
            return R.drawable.icon_jpg;
        } else if (name.endsWith(".gif")) {
            return R.drawable.icon_gif;
        } else if (name.endsWith(".png")) {
            return R.drawable.icon_png;
        } else if (name.endsWith(".bmp")) {
            return R.drawable.icon_bmp;
        } else if (name.endsWith(".3gp") || name.endsWith(".3gpp")) {
            return R.drawable.icon_3gp;
        } else if (name.endsWith(".mp3")) {
            return R.drawable.icon_mp3;
        } else if (name.endsWith(".mp4")) {
            return R.drawable.icon_mp4;
        } else if (name.endsWith(".mpeg")) {
            return R.drawable.icon_mpeg;
        } else if (name.endsWith(".mpg")) {
            return R.drawable.icon_mpg;
        } else if (name.endsWith(".ogg")) {
            return R.drawable.icon_ogg;
        } else if (name.endsWith(".mid") || name.endsWith(".midi")) {
            return R.drawable.icon_mid;
        } else if (name.endsWith(".wav")) {
            return R.drawable.icon_wav;
        } else if (name.endsWith(".wma")) {
            return R.drawable.icon_wma;
        } else if (name.endsWith(".ape")) {
            return R.drawable.icon_ape;
        } else if (name.endsWith(".wmv")) {
            return R.drawable.icon_wmv;
        } else if (name.endsWith(".mov")) {
            return R.drawable.icon_mov;
        } else if (name.endsWith(".real")) {
            return R.drawable.icon_real;
        } else if (name.endsWith(".mkv")) {
            return R.drawable.icon_mkv;
        } else if (name.endsWith(".avi")) {
            return R.drawable.icon_avi;
        } else if (name.endsWith(".flv")) {
            return R.drawable.icon_flv;
        } else if (name.endsWith(".asf")) {
            return R.drawable.icon_asf;
        } else if (name.endsWith(".txt")) {
            return R.drawable.icon_txt;
        } else if (name.endsWith(".doc") || name.endsWith(".docx")) {
            return R.drawable.icon_word;
        } else if (name.endsWith(".ppt") || name.endsWith(".pptx")) {
            return R.drawable.icon_ppt;
        } else if (name.endsWith(".xls") || name.endsWith(".xlsx")) {
            return R.drawable.icon_excel;
        } else if (name.endsWith(".htm") || name.endsWith(".html")) {
            return R.drawable.icon_html;
        } else if (name.endsWith(".pdf")) {
            return R.drawable.icon_pdf;
        } else if (name.endsWith(".tif")) {
            return R.drawable.icon_tif;
        } else if (name.endsWith(".tga")) {
            return R.drawable.icon_tga;
        } else if (name.endsWith(".zip")) {
            return R.drawable.icon_zip;
        } else if (name.endsWith(".tar")) {
            return R.drawable.icon_tar;
        } else if (name.endsWith(".rar")) {
            return R.drawable.icon_rar;
        } else if (name.endsWith(".bz2") || name.endsWith(".gz")) {
            return R.drawable.icon_bz_gz;
        } else if (name.endsWith(".jar")) {
            return R.drawable.icon_jar;
        } else if (name.endsWith(".7z")) {
            return R.drawable.icon_7z;
        } 
        return icon_id;
    }
       
        /**
         * Entries are cast to FileInfo, so any other element type throws ClassCastException; null
         * entries and entries with a null file are skipped. Uris follow the input order, with a
         * directory's contents placed where the directory stood.
         */
        public static ArrayList collectUris(List files){
        ArrayList uris =new ArrayList();
        FileInfo fi=null;
        for(int i=0;i<files.size();i++){
        	fi=(FileInfo)files.get(i);
        	
			if (fi!= null&&fi.getFile()!=null) {
				if (fi.getFile().isDirectory()) {
					collectFileUris(fi.getFile(), uris);
				} else {
					uris.add(Uri.fromFile(fi.getFile()));
				}
			}
        }
        return uris;
        }
        /**
         * Appends into the caller's list rather than returning a new one, so every recursive call
         * fills the same accumulator; order within a directory is whatever listFiles returns.
         */
        public static void collectFileUris(File f ,ArrayList uris){
        	File[] files=f.listFiles();
        	// listFiles gives null when f is not a directory or cannot be read, so such a path
        	// adds nothing and raises no error.
        	if(files!=null)
        	for(int i=0;i<files.length;i++){
        		File fi=files[i];
        		if(fi.isDirectory()){
        			collectFileUris(fi,uris);
        		}else
        		{
        			uris.add(Uri.fromFile(fi));
        		}
        	}
        }
}
