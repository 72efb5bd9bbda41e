package com.brinotro.diandian.model;

/**
 * Plain holder. All four fields are public and mutable, and the constructor only copies its
 * arguments.
 */
public final class DeleteRecord {

    public DeleteRecord(String label, Integer count, String note, Integer orderFactor) {
        this.label = label;
        this.count = count;
        this.note = note;
        this.orderFactor = orderFactor;
    }

    public String label;
    public Integer count;
    public String note;
    public Integer orderFactor;
}
