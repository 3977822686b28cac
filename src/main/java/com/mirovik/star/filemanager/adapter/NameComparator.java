/*
 * Orders AppItem entries by the first character of their label, with sortOrder 1 ascending and any
 * other value descending. Only sortKey 0 sorts; any other key, or a null item, makes every pair
 * equal.
 */
package com.mirovik.star.filemanager.adapter;

import com.mirovik.star.filemanager.util.PinyinHelper;

import java.util.Comparator;

public final class NameComparator
    implements Comparator
{

    public NameComparator(int i, int j)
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
        int i = 0;
        AppItem appitem = (AppItem)obj;
        AppItem appitem1 = (AppItem)obj1;
        if (appitem != null && appitem1 != null)
        {
            if (sortKey == 0)
            {
                // Non-breaking spaces are removed everywhere before trimming, since trim only
                // strips characters up to the plain space. For example, a label starting with one
                // and then Maps keys on m.
                String s = appitem.label.replaceAll("\u00A0", "");
                String s1 = appitem1.label.replaceAll("\u00A0", "");
                String s2 = s.trim().toLowerCase();
                String s3 = s1.trim().toLowerCase();
                char c;
                char c1;
                // An empty label keys on a space, which sorts before digits and letters.
                if (s2.length() == 0)
                {
                    c = ' ';
                } else
                {
                    c = s2.charAt(0);
                }
                if (s3.length() == 0)
                {
                    c1 = ' ';
                } else
                {
                    c1 = s3.charAt(0);
                }
                String s4 = Character.toString(c).toLowerCase();
                String s5 = Character.toString(c1).toLowerCase();
                // Characters in the CJK range key on their pinyin initial, so they sort among
                // Latin letters. Labels sharing a first key compare equal.
                if (s4.matches("[\\u4e00-\\u9fbf]+"))
                {
                    s4 = Character.toString(PinyinHelper.getInitial(c)).toLowerCase();
                }
                if (s5.matches("[\\u4e00-\\u9fbf]+"))
                {
                    s5 = Character.toString(PinyinHelper.getInitial(c1)).toLowerCase();
                }
                if (sortOrder == 1)
                {
                    i = s4.compareTo(s5);
                } else
                {
                    i = s5.compareTo(s4);
                }
            }
        }
        return i;
    }
}
