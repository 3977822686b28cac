/*
 * A last-in, first-out stack of PathEntry objects kept in a Vector, its methods synchronized on
 * the instance.
 */
package com.mirovik.star.filemanager.task;

import java.util.Vector;

public final class PathEntryStack {
    private Vector items = new Vector();
    
    /**
     * Takes the element at index 0, where push inserts, and returns null when empty.
     */
    public final synchronized PathEntry pop() {
        PathEntry entry = null;
        if (!this.items.isEmpty()) {
            entry = (PathEntry)this.items.firstElement();
            this.items.removeElement(entry);
        }
        return entry;
    }
    
    public final synchronized void push(PathEntry entry) {
        this.items.add(0, entry);
    }
}
