/*
 * Maps one LocalDevice cursor row to an immutable pair of a device id and the last bill version
 * held from it.
 */
package com.brinotro.diandian.model.local;

import android.database.Cursor;

/**
 * One LocalDevice row: the last bill version this tablet holds from a device.
 */
public final class CacheEntry {

    private String id;
    /**
     * Integer rather than int, so a NULL LastVersion column stays null instead of reading as 0.
     */
    private Integer lastVersion;

    public CacheEntry(String id, Integer lastVersion) {
        this.id = id;
        this.lastVersion = lastVersion;
    }

    /**
     * Reads the row the cursor currently points at and finds columns by name. Each SQL NULL
     * becomes a Java null.
     */
    public static CacheEntry fromCursor(Cursor cursor) {
        int idIdx = cursor.getColumnIndex("ID");
        int lastVersionIdx = cursor.getColumnIndex("LastVersion");
        return new CacheEntry(
            cursor.isNull(idIdx) ? null : cursor.getString(idIdx),
            cursor.isNull(lastVersionIdx) ? null : cursor.getInt(lastVersionIdx)
        );
    }

    public final String getId() {
        return this.id;
    }

    public final Integer getLastVersion() {
        return this.lastVersion;
    }
}
