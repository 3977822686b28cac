package com.mirovik.star.filemanager.task;

/**
 * Callback receiving an int value or a text value.
 */

public interface ValueCallback {

    /**
     * Receives an int value.
     *
     * @param value
     */
    public void onValue(int value);

    /**
     * Receives a text value.
     *
     * @param text
     */
    public void onValue(String text);
}
