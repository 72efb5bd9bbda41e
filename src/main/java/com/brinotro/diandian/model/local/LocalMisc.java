/*
 * Mirrors one LocalMisc table row. fromCursor builds it from the current cursor row. MergedBills
 * or MergedStats then parse its DataJson according to Type, and stamp every parsed entry with the
 * row's Version.
 */
package com.brinotro.diandian.model.local;

import android.database.Cursor;

/**
 * One LocalMisc row. Type 0 holds item states of the bill named by Referer (see MergedBills),
 * type 1 dish stats (see MergedStats).
 */
public final class LocalMisc {

    /**
     * Fields are public and mutable. All are boxed or reference types, so a NULL column survives
     * as null.
     */
    public String id;
    public String dataJson;
    public Integer type;
    /**
     * MergedBills and MergedStats unbox this into every entry, so it must be non-null before
     * either one parses the row.
     */
    public Integer version;
    public String restaurantId;
    public String deviceId;
    public String referer;

    public LocalMisc(String id, String dataJson, Integer type, Integer version, String restaurantId,
                     String deviceId, String referer) {
        this.id = id;
        this.dataJson = dataJson;
        this.type = type;
        this.version = version;
        this.restaurantId = restaurantId;
        this.deviceId = deviceId;
        this.referer = referer;
    }

    /**
     * The cursor must already be on a row. Each column is read only when it is not NULL, so absent
     * values arrive as null.
     */
    public static LocalMisc fromCursor(Cursor cursor) {
        int idIdx = cursor.getColumnIndex("ID");
        int dataJsonIdx = cursor.getColumnIndex("DataJson");
        int typeIdx = cursor.getColumnIndex("Type");
        int versionIdx = cursor.getColumnIndex("Version");
        int restaurantIdIdx = cursor.getColumnIndex("RestaurantID");
        int deviceIdIdx = cursor.getColumnIndex("DeviceID");
        int refererIdx = cursor.getColumnIndex("Referer");
        return new LocalMisc(
            cursor.isNull(idIdx) ? null : cursor.getString(idIdx),
            cursor.isNull(dataJsonIdx) ? null : cursor.getString(dataJsonIdx),
            cursor.isNull(typeIdx) ? null : cursor.getInt(typeIdx),
            cursor.isNull(versionIdx) ? null : cursor.getInt(versionIdx),
            cursor.isNull(restaurantIdIdx) ? null : cursor.getString(restaurantIdIdx),
            cursor.isNull(deviceIdIdx) ? null : cursor.getString(deviceIdIdx),
            cursor.isNull(refererIdx) ? null : cursor.getString(refererIdx)
        );
    }
}
