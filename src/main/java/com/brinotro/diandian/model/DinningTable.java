/*
 * Holds one row of the DinningTable table, read from a cursor by fromCursor and exposed only
 * through getters, so an instance does not change once it is built. Columns are found by name, so
 * the cursor may come from any query that selects them.
 */
package com.brinotro.diandian.model;

import android.database.Cursor;

import java.io.Serializable;

public final class DinningTable implements Serializable {

    private String id;
    private String restaurantId;
    private String name;
    private Integer numOfChair;
    private Integer version;
    private String qrCode;

    /**
     * Leaves every field null, and with no setters such an instance stays empty.
     */
    public DinningTable() {
    }

    public DinningTable(String id, String restaurantId, String name, Integer numOfChair, Integer version, String qrCode) {
        this.id = id;
        this.restaurantId = restaurantId;
        this.name = name;
        this.numOfChair = numOfChair;
        this.version = version;
        this.qrCode = qrCode;
    }

    /**
     * Expects the cursor on a row, and any NULL column maps to null. Arguments follow the
     * constructor's order (restaurantId before name), not the order in which the indexes were
     * looked up.
     */
    public static DinningTable fromCursor(Cursor cursor) {
        int idIdx = cursor.getColumnIndex("ID");
        int nameIdx = cursor.getColumnIndex("Name");
        int numOfChairIdx = cursor.getColumnIndex("NumOfChair");
        int restaurantIdIdx = cursor.getColumnIndex("RestaurantID");
        int versionIdx = cursor.getColumnIndex("Version");
        int qrCodeIdx = cursor.getColumnIndex("QRCode");

        return new DinningTable(
                cursor.isNull(idIdx) ? null : cursor.getString(idIdx),
                cursor.isNull(restaurantIdIdx) ? null : cursor.getString(restaurantIdIdx),
                cursor.isNull(nameIdx) ? null : cursor.getString(nameIdx),
                cursor.isNull(numOfChairIdx) ? null : cursor.getInt(numOfChairIdx),
                cursor.isNull(versionIdx) ? null : cursor.getInt(versionIdx),
                cursor.isNull(qrCodeIdx) ? null : cursor.getString(qrCodeIdx)
        );
    }

    public final String getId() {
        return id;
    }

    public final String getRestaurantId() {
        return restaurantId;
    }

    public final String getName() {
        return name;
    }

    public final Integer getNumOfChair() {
        return numOfChair;
    }

    public final Integer getVersion() {
        return version;
    }

    public final String getQrCode() {
        return qrCode;
    }
}
