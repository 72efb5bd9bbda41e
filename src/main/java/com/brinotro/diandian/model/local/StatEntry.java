/*
 * Immutable pair of one dish's mode and the row version it was read from, as built by MergedStats.
 */
package com.brinotro.diandian.model.local;

/**
 * One dish's stat: mode 0 clears and mode 1 sets the dish's sold-out bit.
 */
public final class StatEntry {

    /**
     * Kept exactly as read; nothing here limits it to 0 or 1.
     */
    private int mode;
    private int version;

    public StatEntry(int mode, int version) {
        this.mode = mode;
        this.version = version;
    }

    public final int getMode() {
        return this.mode;
    }

    public final int getVersion() {
        return this.version;
    }
}
