/*
 * Holds six long storage figures: total, used, free, cached, buffered and reserved. The setters
 * clamp negative values to zero, while the full constructor stores its arguments unchanged, so
 * negatives passed there remain.
 */
package com.mirovik.star.filemanager.adapter;

public final class StorageStats {

    private long total;

    private long used;

    private long free;

    private long cached;

    private long buffered;

    private long reserved;

    public StorageStats() {

    }

    /**
     * No clamping here; the values go straight into the fields.
     */
    public StorageStats(long total, long used, long free, long cached, long buffered, long reserved) {
        this.total = total;
        this.used = used;
        this.free = free;
        this.cached = cached;
        this.buffered = buffered;
        this.reserved = reserved;
    }

    public final long getTotal() {
        return total;
    }

    /**
     * Negative input is stored as 0, so setTotal(-5) leaves total at 0; the other setters clamp
     * the same way.
     */
    public final void setTotal(long total) {
        this.total = total;
        if (this.total < 0) {
            this.total = 0;
        }
    }

    public final long getUsed() {
        return used;
    }

    public final void setUsed(long used) {
        this.used = used;
        if (this.used < 0) {
            this.used = 0;
        }
    }

    public final long getFree() {
        return free;
    }

    public final void setFree(long free) {
        this.free = free;
        if (this.free < 0) {
            this.free = 0;
        }
    }

    public final long getCached() {
        return cached;
    }

    public final void setCached(long cached) {
        this.cached = cached;
        if (this.cached < 0) {
            this.cached = 0;
        }
    }

    public final long getBuffered() {
        return buffered;
    }

    public final void setBuffered(long buffered) {
        this.buffered = buffered;
        if (this.buffered < 0) {
            this.buffered = 0;
        }
    }

    public final long getReserved() {
        return reserved;
    }

    public final void setReserved(long reserved) {
        this.reserved = reserved;
        if (this.reserved < 0) {
            this.reserved = 0;
        }
    }
}
