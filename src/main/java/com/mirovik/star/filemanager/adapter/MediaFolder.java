package com.mirovik.star.filemanager.adapter;

import java.io.File;

/**
 * This class represents a folder
 */
public final class MediaFolder implements Comparable {

    private String title;

    private int count;

    private int id;

    private String sortKey;

    private File file;

    /**
     * Only cleared here. The flag has no getter, so rows never read it.
     */
    private boolean selected = false;

    /**
     * Removes selected state
     */
    public final void unselect() {
        selected = false;
    }

    /**
     * Sets the file
     *
     * @param file File
     */
    public final void setFile(final File file) {
        this.file = file;
    }

    /**
     * Sets the title
     *
     * @param title Folder title
     */
    public final void setTitle(final String title) {
        this.title = title;
    }

    /**
     * Sets the file count
     *
     * @param count No of files in this folder
     */
    public final void setCount(final int count) {
        this.count = count;
    }

    /**
     * Gets the file count
     *
     * @return No of files
     */
    public final int getCount() {
        return count;
    }

    /**
     * Sets the sort key
     *
     * @param sortkey Sortkey
     */
    public final void setSortKey(final String sortkey) {

        this.sortKey = sortkey;
    }

    /**
     * Sets unique id
     *
     * @param id Int
     */
    public final void setId(final int id) {

        this.id = id;
    }

    /**
     * Gets unique id
     *
     * @return Id
     */
    public final int getId() {

        return id;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int compareTo(final Object o) {

        // Comparing with anything other than a MediaFolder throws ClassCastException.
        final MediaFolder mf = (MediaFolder) o;
        // Ordering ignores case, so "apps" sorts before "Camera". Both folders need a sort key, or
        // this throws a NullPointerException.
        final String key1 = sortKey.toLowerCase();
        final String key2 = mf.sortKey.toLowerCase();

        return key1.compareTo(key2);
    }

    /**
     * Gets the title
     *
     * @return Folder title
     */
    public final String getTitle() {
        return title;
    }

    /**
     * Gets the file object
     *
     * @return File
     */
    public final File getFile() {
        return file;
    }

}
