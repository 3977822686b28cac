/*
 * Two public static int arrays; the references are final, but any caller can still overwrite their
 * elements.
 */
package com.mirovik.star.filemanager;

public final class StyleableIds {
    public static final int[] styleableIds= {0x7f010000, 0x7f010001, 0x7f010002};
    public static final int[] extraIds= {0x7f010003};
}
