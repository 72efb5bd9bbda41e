/*
 * Holds one row of the MenuCategory table, read by column name from a cursor and exposed
 * read-only. toString returns the caption, so anything that displays the object through toString
 * shows the category name.
 */
package com.brinotro.diandian.model;

import android.database.Cursor;

import java.io.Serializable;

public final class MenuCategory implements Serializable {

    public MenuCategory() {
    }

    public MenuCategory(String id, String restaurantId, String caption, Integer version, Integer orderFactor) {
        this.id = id;
        this.restaurantId = restaurantId;
        this.caption = caption;
        this.version = version;
        this.orderFactor = orderFactor;
    }

    /**
     * Expects the cursor on a row. The arguments do not follow the lookup order (RestaurantID
     * comes before Caption). OrderFactor was added in schema version 8, so rows older than that
     * read back with a null order factor.
     */
    public static MenuCategory fromCursor(Cursor cursor) {
        int idIdx = cursor.getColumnIndex("ID");
        int captionIdx = cursor.getColumnIndex("Caption");
        int restaurantIdIdx = cursor.getColumnIndex("RestaurantID");
        int versionIdx = cursor.getColumnIndex("Version");
        int orderFactorIdx = cursor.getColumnIndex("OrderFactor");

        return new MenuCategory(
            cursor.isNull(idIdx) ? null : cursor.getString(idIdx),
            cursor.isNull(restaurantIdIdx) ? null : cursor.getString(restaurantIdIdx),
            cursor.isNull(captionIdx) ? null : cursor.getString(captionIdx),
            cursor.isNull(versionIdx) ? null : cursor.getInt(versionIdx),
            cursor.isNull(orderFactorIdx) ? null : cursor.getInt(orderFactorIdx)
        );
    }

    public final String getId() {
        return this.id;
    }

    public final String getRestaurantId() {
        return this.restaurantId;
    }

    public final String getCaption() {
        return this.caption;
    }

    public final Integer getVersion() {
        return this.version;
    }

    public final Integer getOrderFactor() {
        return this.orderFactor;
    }

    @Override
    public final String toString() {
        // Returns null when the Caption column was NULL.
        return this.caption;
    }

    private String id;
    private String restaurantId;
    private String caption;
    private Integer version;
    private Integer orderFactor;
}
