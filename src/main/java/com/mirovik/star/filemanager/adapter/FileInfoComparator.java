/*
 * Orders FileInfo rows for sorting. sortKey picks the key: 0 for modification time, 1 for name
 * initial, 2 for size. sortOrder 1 gives ascending order and any other value descending. For each
 * key, directories come before files in either order. A pair where either side or its file is
 * null, or an unknown sortKey, compares as equal.
 */
package com.mirovik.star.filemanager.adapter;

import com.mirovik.star.filemanager.util.PinyinHelper;

import java.util.Comparator;
import java.util.Date;

public final class FileInfoComparator
    implements Comparator
{

    /**
     * sortKey and sortOrder are fixed here; there are no setters.
     */
    public FileInfoComparator(int i, int j)
    {
        sortKey = 0;
        sortOrder = 0;
        sortKey = i;
        sortOrder = j;
    }

    private int sortKey;
    private int sortOrder;

    public final int compare(Object obj, Object obj1)
    {
        int i;
        FileInfo fileinfo;
        FileInfo fileinfo1;
        i = 0;
        fileinfo = (FileInfo)obj;
        fileinfo1 = (FileInfo)obj1;
        if (fileinfo != null) { 
			if (fileinfo1 != null) {
				// Name key: only the first character of each trimmed, lowercased name is compared,
				// with CJK characters replaced by their pinyin initial. So apple and avocado
				// compare equal, and an empty name also gives 0.
				if (1 == sortKey) {
					int ai[] = new int[2];
					if (fileinfo.getFile() != null)
						ai[0] = 1;
					else
						ai[0] = 0;
					if (fileinfo1.getFile() != null)
						ai[1] = 1;
					else
						ai[1] = 0;
					if (ai[0] == 1 && ai[1] == 1)
						 {
							String s = fileinfo.getFile().getName().trim()
									.toLowerCase();
							String s1 = fileinfo1.getFile().getName().trim()
									.toLowerCase();
							if (s.length() != 0 && s1.length() != 0) {
								char c = s.charAt(0);
								char c1 = s1.charAt(0);
								String s2 = Character.toString(c).toLowerCase();
								String s3 = Character.toString(c1).toLowerCase();
								if (s2.matches("[\\u4e00-\\u9fbf]+"))
									s2 = Character.toString(
											PinyinHelper.getInitial(c))
											.toLowerCase();
								if (s3.matches("[\\u4e00-\\u9fbf]+"))
									s3 = Character.toString(
											PinyinHelper.getInitial(c1))
											.toLowerCase();
								byte byte0;
								byte byte1;
								if (fileinfo.getFile().isDirectory())
									byte0 = 1;
								else
									byte0 = 0;
								if (fileinfo1.getFile().isDirectory())
									byte1 = 1;
								else
									byte1 = 0;
								if (sortOrder == 1) {
									// byte1 - byte0 puts directories first: a file compared
									// against a directory gives 1, so apple.txt sorts after docs.
									if (byte0 != byte1) {
										i = byte1 - byte0;
									} else {
										i = s2.compareTo(s3);
									}
								} else {
									if (byte0 != byte1) {
										i = byte1 - byte0;
									} else {
										i = s3.compareTo(s2);
									}
								}
							}
						}
				} else if (2 == sortKey) {
					int ai1[] = new int[2];
					if (fileinfo.getFile() != null)
						ai1[0] = 1;
					else
						ai1[0] = 0;
					if (fileinfo1.getFile() != null)
						ai1[1] = 1;
					else
						ai1[1] = 0;
					if (ai1[0] == 1 && ai1[1] == 1) {
						long l = fileinfo.getFile().length();
						long l1 = fileinfo1.getFile().length();
						byte byte2;
						byte byte3;
						if (fileinfo.getFile().isDirectory())
							byte2 = 1;
						else
							byte2 = 0;
						if (fileinfo1.getFile().isDirectory())
							byte3 = 1;
						else
							byte3 = 0;
						String s4 = fileinfo.getFile().getName();
						String s5 = fileinfo1.getFile().getName();
						if (sortOrder == 1) {
							if (byte2 != byte3) {
								i = byte3 - byte2;
							} else {
								// Size first, the name only between equal sizes.
								i = l != l1 ? Long.compare(l, l1) : s4
										.compareTo(s5);
							}
						} else {
							if (byte2 != byte3) {
								i = byte3 - byte2;
							} else {
								// Descending reverses both size and name, so 2048 comes before
								// 1024 and equal sizes go from z to a.
								i = l != l1 ? Long.compare(l1, l) : s5
										.compareTo(s4);
							}
						}
					}
				} else if (sortKey == 0) {
					int ai2[] = new int[2];
					if (fileinfo.getFile() != null)
						ai2[0] = 1;
					else
						ai2[0] = 0;
					if (fileinfo1.getFile() != null)
						ai2[1] = 1;
					else
						ai2[1] = 0;
					if (ai2[0] == 1 && ai2[1] == 1) {
						long l2 = fileinfo.getFile().lastModified();
						Date date = new Date(l2);
						long l3 = fileinfo1.getFile().lastModified();
						Date date1 = new Date(l3);
						byte byte4;
						byte byte5;
						if (fileinfo.getFile().isDirectory())
							byte4 = 1;
						else
							byte4 = 0;
						if (fileinfo1.getFile().isDirectory())
							byte5 = 1;
						else
							byte5 = 0;
						if (sortOrder == 1) {
							if (byte4 != byte5) {
								i = byte5 - byte4;
							} else {
								// Modification times are compared through Date.compareTo, so with
								// sortOrder 1 the newest entries come last among their kind.
								i = date.compareTo(date1);
							}
						} else {
							if (byte4 != byte5) {
								i = byte5 - byte4;
							} else {
								i = date1.compareTo(date);
							}
						}
					}
				}
			} 
        }
        // 0 is the result for every pair the branches above skip.
        return i;
    }
}
