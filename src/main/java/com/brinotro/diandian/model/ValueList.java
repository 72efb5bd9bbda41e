/*
 * Turns a cached record's JSON array into a list of strings and keeps the source record alongside
 * it.
 */
package com.brinotro.diandian.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public final class ValueList implements Serializable {
    /**
     * Returns null when the record is null or its dataJson is not a JSON array; otherwise it
     * returns the list, in array order, which may be empty.
     */
    public static ValueList fromData(CacheRecord rawData) {
        ValueList values = new ValueList();
        values.source = rawData;
        if (rawData != null ? values.parseValues(rawData.dataJson) : false) {
            return values;
        }
        return null;
    }

    private boolean parseValues(String json) {
        boolean succeed = false;
        values.clear();
        try {
            JSONArray json_values = new JSONArray(json);
            for (int i = 0; i < json_values.length(); ++i) {
                values.add(json_values.getString(i));
            }
            succeed = true;
        } catch (JSONException e) {
        }
        return succeed;
    }

    private ArrayList values = new ArrayList();
    private CacheRecord source = null;

    public final ArrayList getValues() {
        return this.values;
    }
}
