/*
 * Holds one bill item's packed state word and the row version it came from. Only the state word
 * can be replaced afterwards.
 */
package com.brinotro.diandian.model.local;

/**
 * One item's state: the high 16 bits are flags, the low 16 bits the state value.
 */
public final class MergedField {

    /**
     * For example, 65539 is 65536 + 3, so the upper half holds 1 and the lower half holds 3.
     */
    private int flags;
    private int version;

    public MergedField(int flags, int version) {
        this.flags = flags;
        this.version = version;
    }

    public final int getFlags() {
        return this.flags;
    }

    public final void setFlags(int flags) {
        this.flags = flags;
    }

    public final int getVersion() {
        return this.version;
    }
}
