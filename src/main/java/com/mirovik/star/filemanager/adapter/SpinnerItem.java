/*
 * Wraps a display string for the spinner; toString returns that text, so string conversions show
 * the label.
 */
package com.mirovik.star.filemanager.adapter;

/**
 * Represents a spinner item
 */
public final class SpinnerItem {

    private String text;

    public SpinnerItem(final String text) {
        this.text = text;
    }

    public final String getText() {
        return text;
    }

    @Override
    public final String toString() {
        return this.text;
    }
}
