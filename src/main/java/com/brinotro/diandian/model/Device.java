/*
 * Holds one row of the Device table, built from a query cursor by fromCursor or partly by hand
 * through the id-only constructor. Columns are looked up by name, so the cursor may hold them in
 * any order, and an SQL NULL in any column becomes a null field rather than an empty string or
 * zero. Version, BillLastVersion and State have getters but no setters, so after construction they
 * change only by building a new object.
 */
package com.brinotro.diandian.model;

import android.database.Cursor;

import java.io.Serializable;

public final class Device implements Serializable {

    private String id;
    private String name;
    private Integer type;
    private Integer version;
    private Integer billLastVersion;
    private String restaurantId;
    private Integer state;

    /**
     * Leaves every field but id null until it is set through the setters.
     */
    public Device(String id) {
        this.id = id;
    }

    public Device(String id, String name, Integer type, Integer version, Integer billLastVersion, String restaurantId, Integer state) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.version = version;
        this.billLastVersion = billLastVersion;
        this.restaurantId = restaurantId;
        this.state = state;
    }

    /**
     * Requires the cursor to be positioned on a row; the cursor is neither moved nor closed here.
     * Integer columns are boxed so that a NULL Version or State stays distinct from 0.
     */
    public static Device fromCursor(Cursor cursor) {
        int idIdx = cursor.getColumnIndex("ID");
        int nameIdx = cursor.getColumnIndex("Name");
        int typeIdx = cursor.getColumnIndex("Type");
        int versionIdx = cursor.getColumnIndex("Version");
        int billLastVersionIdx = cursor.getColumnIndex("BillLastVersion");
        int restaurantIdIdx = cursor.getColumnIndex("RestaurantID");
        int stateIdx = cursor.getColumnIndex("State");

        return new Device(
            cursor.isNull(idIdx) ? null : cursor.getString(idIdx),
            cursor.isNull(nameIdx) ? null : cursor.getString(nameIdx),
            cursor.isNull(typeIdx) ? null : cursor.getInt(typeIdx),
            cursor.isNull(versionIdx) ? null : cursor.getInt(versionIdx),
            cursor.isNull(billLastVersionIdx) ? null : cursor.getInt(billLastVersionIdx),
            cursor.isNull(restaurantIdIdx) ? null : cursor.getString(restaurantIdIdx),
            cursor.isNull(stateIdx) ? null : cursor.getInt(stateIdx)
        );
    }

    public final String getId() {
        return this.id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final Integer getType() {
        return this.type;
    }

    public final void setType(Integer type) {
        this.type = type;
    }

    public final Integer getVersion() {
        return this.version;
    }

    public final Integer getBillLastVersion() {
        return this.billLastVersion;
    }

    public final String getRestaurantId() {
        return this.restaurantId;
    }

    public final void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public final Integer getState() {
        return this.state;
    }
}
