/*
 * Holds one row of the LocalBill table, which fromCursor reads by column name and the getters
 * expose. Unlike the other row types here, this class is not final and its fields are
 * package-private, so code in the same package can set them directly. Data is kept as the raw
 * stored text.
 */
package com.brinotro.diandian.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.Date;

public class LocalBill implements Serializable {
    public LocalBill() {
    }

    public LocalBill(String id, String restaurantId, String tableName, String data, String remark,
                     Date createTime, Integer state, Integer version, String deviceId, Integer type) {
        this.id = id;
        this.restaurantId = restaurantId;
        this.tableName = tableName;
        this.data = data;
        this.remark = remark;
        this.createTime = createTime;
        this.state = state;
        this.version = version;
        this.deviceId = deviceId;
        this.type = type;
    }

    /**
     * Expects the cursor on a row. CreateTime must hold epoch milliseconds, because the long it
     * holds is passed straight to Date.
     */
    public static LocalBill fromCursor(Cursor cursor) {
        int idIdx = cursor.getColumnIndex("ID");
        int restaurantIdIdx = cursor.getColumnIndex("RestaurantID");
        int tableNameIdx = cursor.getColumnIndex("TableName");
        int dataIdx = cursor.getColumnIndex("Data");
        int remarkIdx = cursor.getColumnIndex("Remark");
        int createTimeIdx = cursor.getColumnIndex("CreateTime");
        int stateIdx = cursor.getColumnIndex("State");
        int versionIdx = cursor.getColumnIndex("Version");
        int deviceIdx = cursor.getColumnIndex("DeviceID");
        int typeIdx = cursor.getColumnIndex("Type");

        // Only Type defaults to 0 instead of null. The column was added in schema version 10, so
        // older rows hold NULL there, and a bill read here always gets a type.
        return new LocalBill(
                cursor.isNull(idIdx) ? null : cursor.getString(idIdx),
                cursor.isNull(restaurantIdIdx) ? null : cursor.getString(restaurantIdIdx),
                cursor.isNull(tableNameIdx) ? null : cursor.getString(tableNameIdx),
                cursor.isNull(dataIdx) ? null : cursor.getString(dataIdx),
                cursor.isNull(remarkIdx) ? null : cursor.getString(remarkIdx),
                cursor.isNull(createTimeIdx) ? null : new Date(cursor.getLong(createTimeIdx)),
                cursor.isNull(stateIdx) ? null : cursor.getInt(stateIdx),
                cursor.isNull(versionIdx) ? null : cursor.getInt(versionIdx),
                cursor.isNull(deviceIdx) ? null : cursor.getString(deviceIdx),
                cursor.isNull(typeIdx) ? 0 : cursor.getInt(typeIdx)
        );
    }

    public final String getId() {
        return id;
    }

    public final String getRestaurantId() {
        return restaurantId;
    }

    public final String getTableName() {
        return tableName;
    }

    public final String getData() {
        return data;
    }

    public final String getRemark() {
        return remark;
    }

    public final Date getCreateTime() {
        return createTime;
    }

    public final Integer getState() {
        return state;
    }

    public final Integer getVersion() {
        return version;
    }

    public final String getDeviceId() {
        return deviceId;
    }

    public final Integer getType() {
        return type;
    }

    String id;
    String restaurantId;
    String tableName;
    String data;
    String remark;
    Date createTime;
    Integer state;
    Integer version;
    String deviceId;
    /**
     * Never null when built by fromCursor, but the no-argument constructor leaves it null and the
     * full constructor can set it to null.
     */
    Integer type;
}
