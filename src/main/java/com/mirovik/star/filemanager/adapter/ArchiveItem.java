/*
 * Names one archive entry with a drawable resource id and a selection flag; the flag is only
 * stored and read back.
 */
package com.mirovik.star.filemanager.adapter;

public final class ArchiveItem {

    private String name;

    private int imageResId = -1;

    private boolean selected;

    public ArchiveItem(String name, int imageResId) {
        super();
        this.name = name;
        this.imageResId = imageResId;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final String getName() {
        return this.name;
    }

    public final int getImageResId() {
        return this.imageResId;
    }

    /**
     * Equality rests only on the name, and ArchiveAdapter.hasItem relies on that.
     */
    @Override
    public final boolean equals(Object anObject) {
        ArchiveItem menuItem = (ArchiveItem) anObject;
        return this.name.equals(menuItem.name);
    }

}
