/*
 * Keeps a TabButtonGroup's buttons wired as children come and go. An added TabButton gets an id
 * and the group's clickListener, and a removed one has its group cleared. Each event is then
 * passed on to previousListener, so another hierarchy listener is still told.
 */
package com.mirovik.star.filemanager.ui;

import android.view.View;
import android.view.ViewGroup;

final class TabGroupChildListener implements ViewGroup.OnHierarchyChangeListener {

    /**
     * Null means no other listener is told.
     */
    ViewGroup.OnHierarchyChangeListener previousListener;

    final TabButtonGroup group;

    private TabGroupChildListener(TabButtonGroup group) {
        this.group = group;
    }

    TabGroupChildListener(TabButtonGroup group, byte b) {
        this(group);
    }

    @Override
    public final void onChildViewAdded(View parent, View child) {
        // Only direct TabButton children of this group are wired; other views only reach
        // previousListener.
        if (parent == group && (child instanceof TabButton)) {
            // -1 is View.NO_ID. The group checks buttons by id, so a button without one is given
            // its hashCode.
            if (child.getId() == -1) {
                child.setId(child.hashCode());
            }
            ((TabButton) child).setGroup(group.clickListener);
        }
        if (previousListener != null) {
            previousListener.onChildViewAdded(parent, child);
        }
    }

    @Override
    public final void onChildViewRemoved(View parent, View child) {
        if (parent == group && (child instanceof TabButton)) {
            ((TabButton) child).setGroup(null);
        }
        if (previousListener != null) {
            previousListener.onChildViewRemoved(parent, child);
        }
    }
}
