/*
 * Holds one row of the DeleteRecord table: the record's key, its type, its restaurant and its
 * version, all set by the constructor.
 */
package com.brinotro.diandian.model;

public final class DeleteRecord {

    public DeleteRecord(String recordId, Integer type, String restaurantId, Integer version) {
        this.recordId = recordId;
        this.type = type;
        this.restaurantId = restaurantId;
        this.version = version;
    }

    public String recordId;
    public Integer type;
    public String restaurantId;
    public Integer version;
}
