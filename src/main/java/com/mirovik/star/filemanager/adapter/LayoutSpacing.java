/*
 * Stores nine integer layout dimensions for callers that size and place views: four edge values
 * (left, top, right, bottom), four paddings and one spacing value. It keeps no other state and
 * does no layout itself. Values arrive either all at once through the nine-argument constructor or
 * one at a time through setters, several of which clamp negative input to zero.
 */
package com.mirovik.star.filemanager.adapter;

/**
 * Provides dimension for adjusting padding & spacing
 */
public final class LayoutSpacing {

    /**
     * Edge values default to 0 when the empty constructor is used.
     */
    private int left;
    private int top;
    private int right;
    private int bottom;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    /**
     * Gap value, kept separate from the edge and padding values.
     */
    private int spacing;

    /**
     * Leaves all nine values at zero until setters fill them.
     */
    public LayoutSpacing() {

    }

    /**
     * Stores all nine values exactly as passed, without clamping negatives.
     */
    public LayoutSpacing(
            final int left, final int top, final int right, final int bottom,
            final int paddingLeft, final int paddingTop, final int paddingRight,
            final int paddingBottom, final int spacing) {

        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
        this.spacing = spacing;
    }

    public final int getLeft() {
        return left;
    }

    /**
     * Negative input is clamped to zero: setLeft(-5) stores 0, while setLeft(7) stores 7.
     */
    public final void setLeft(final int left) {
        this.left = left;
        if (this.left < 0) {
            this.left = 0;
        }
    }

    public final int getPaddingBottom() {
        return paddingBottom;
    }

    public final void setPaddingBottom(final int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public final int getTop() {
        return top;
    }

    /**
     * Same zero clamp as setLeft: setTop(-3) stores 0.
     */
    public final void setTop(final int top) {
        this.top = top;
        if (this.top < 0) {
            this.top = 0;
        }
    }

    public final int getRight() {
        return right;
    }

    public final void setRight(final int right) {
        this.right = right;
        if (this.right < 0) {
            this.right = 0;
        }
    }

    public final int getBottom() {
        return bottom;
    }

    /**
     * Same zero clamp: setBottom(-1) stores 0.
     */
    public final void setBottom(final int bottom) {
        this.bottom = bottom;
        if (this.bottom < 0) {
            this.bottom = 0;
        }
    }

    public final int getPaddingLeft() {
        return paddingLeft;
    }

    /**
     * Padding setters clamp like the edge setters, so setPaddingLeft(-4) stores 0.
     */
    public final void setPaddingLeft(final int paddingLeft) {
        this.paddingLeft = paddingLeft;
        if (this.paddingLeft < 0) {
            this.paddingLeft = 0;
        }
    }

    public final int getPaddingTop() {
        return paddingTop;
    }

    public final void setPaddingTop(final int paddingTop) {
        this.paddingTop = paddingTop;
        if (this.paddingTop < 0) {
            this.paddingTop = 0;
        }
    }

    public final int getPaddingRight() {
        return paddingRight;
    }

    public final void setPaddingRight(final int paddingRight) {
        this.paddingRight = paddingRight;
        if (this.paddingRight < 0) {
            this.paddingRight = 0;
        }
    }

    public final int getSpacing() {
        return spacing;
    }

    /**
     * A negative spacing becomes 0, so getSpacing never returns less than zero after this setter
     * runs.
     */
    public final void setSpacing(final int spacing) {
        this.spacing = spacing;
        if (this.spacing < 0) {
            this.spacing = 0;
        }
    }
}
