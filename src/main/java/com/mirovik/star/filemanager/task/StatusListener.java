/*
 * Listener notified of an on/off state change and of a reset.
 */
package com.mirovik.star.filemanager.task;

public interface StatusListener {

    public void onToggle(boolean isOn);

    public void onReset();

}
