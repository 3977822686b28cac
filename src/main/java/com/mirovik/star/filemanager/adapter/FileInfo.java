/*
 * Describes one file-list entry: the File and its position index, display strings, icon,
 * timestamps and UI flags such as checked, hidden and loadFailed. writeToParcel writes only the
 * file and the index, so the other fields do not survive parcelling. Two entries are equal when
 * their absolute paths match ignoring case.
 */
package com.mirovik.star.filemanager.adapter;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class FileInfo implements Parcelable {

    /**
     * Rebuilds instances from a Parcel for Parcelable consumers; it has to read what writeToParcel
     * writes, in the same order.
     */
    public static final Creator CREATOR = new FileInfoCreator();

    private String title;

    private String label;

    private String description;

    private Drawable icon;

    /**
     * index, modified and order start at -1 unless a constructor or setter sets them.
     */
    private int index = -1;

    private int type;

    private File file;

    private long modified = -1;

    private boolean checked;

    private int order = -1;

    private boolean hidden = false;

    /**
     * Set when an apk's icon and label could not be read, so the row is not tried again.
     */
    private boolean loadFailed;

    private int level = 0;

    private String extra;

    public FileInfo() {

    }

    /**
     * The no-arg constructor leaves file null and index -1; this one sets both.
     */
    public FileInfo(File file, int index) {
        this.file = file;
        this.index = index;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setModified(long modified) {
        this.modified = modified;
    }

    public final void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public final void setFile(File file) {
        this.file = file;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public final boolean isChecked() {
        return checked;
    }

    /**
     * One-way setter; clearing the flag needs setChecked(false).
     */
    public final void markChecked() {
        this.checked = true;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    public final boolean isLoadFailed() {
        return loadFailed;
    }

    public final void markLoadFailed() {
        this.loadFailed = true;
    }

    public final void setOrder(int order) {
        this.order = order;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getDescription() {
        return description;
    }

    public final void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    public final int getType() {

        return type;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }

        if (object instanceof FileInfo) {
            File otherFile = ((FileInfo) object).file;
            if (this.file != null && otherFile != null) {
                return this.file.getAbsolutePath().equalsIgnoreCase(otherFile.getAbsolutePath());
            }
        }

        return false;
    }

    public final long getModified() {

        return modified;
    }

    public final Drawable getIcon() {

        return icon;
    }

    public final String getTitle() {

        return title;
    }

    public final int getIndex() {

        return index;
    }

    public final File getFile() {

        return file;
    }

    public final int getOrder() {
        return order;
    }

    public final boolean isHidden() {

        return hidden;
    }

    public final int getLevel() {
        return level;
    }

    public final String getExtra() {
        return extra;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes an int flag first: 1 when a Serializable File follows and 0 when none does. The
        // index int comes last.
        if (file != null) {
            parcel.writeInt(1);
            parcel.writeSerializable(file);
        }
        else {
            parcel.writeInt(0);
        }
        parcel.writeInt(index);
    }

}
