/*
 * Holds no state and does nothing beyond its no-argument constructor.
 */
package com.mirovik.star.filemanager.adapter;

public class EmptyPlaceholder {
    public EmptyPlaceholder() {
    }
}
