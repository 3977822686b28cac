package com.mirovik.star.filemanager.ui;

final class TabGroupBinder implements TabGroupRole {
    final TabButtonGroup group;

    private TabGroupBinder(TabButtonGroup group) {
        this.group = group;
    }

    /**
     * The byte argument only selects this constructor; its value is ignored.
     */
    TabGroupBinder(TabButtonGroup group, byte b) {
        this(group);
    }

    /**
     * A button checked by a click makes the group check it, which unchecks the others.
     */
    @Override
    public final void onCheckedChanged(TabButton button, boolean checked) {
        if (checked && !group.updating) {
            group.check(button.getId());
        }
    }
}
