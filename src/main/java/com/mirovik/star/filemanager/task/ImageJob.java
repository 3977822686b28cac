/*
 * Type for jobs that are both a RefreshListener and a Runnable.
 */
package com.mirovik.star.filemanager.task;

public interface ImageJob extends RefreshListener, Runnable {
}
