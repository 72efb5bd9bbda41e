/*
 * Parses a cached record's JSON into a named option group: whether a choice is required, and the
 * FoodOption entries in the group. The group's name is taken from the record's id, not from a
 * field in the JSON.
 */
package com.brinotro.diandian.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SpecList implements Serializable {
    private SpecList(String name, boolean isRequired, List garnishes) {
        this.name = name;
        this.required = isRequired;
        this.garnishes = garnishes;
    }

    /**
     * Returns null for a null record or for any JSON error, such as a missing isRequired flag or
     * garnishs array (the key is spelled garnishs in the data). Each array element is turned back
     * into text and parsed by FoodOption.fromJson.
     */
    public static SpecList fromData(CacheRecord rawData) {
        try {
            if (rawData != null) {
                JSONObject json = new JSONObject(rawData.dataJson);
                boolean required = json.getBoolean("isRequired");
                List<FoodOption> foods = new ArrayList<>();
                JSONArray garnishesArr = json.getJSONArray("garnishs");
                for (int i = 0; i < garnishesArr.length(); ++i) {
                    JSONObject garnishObj = garnishesArr.getJSONObject(i);
                    foods.add(FoodOption.fromJson(garnishObj.toString()));
                }
                return new SpecList(rawData.id, required, foods);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    String name;
    boolean required;
    List garnishes;

    public final boolean isRequired() {
        return this.required;
    }

    public final List getGarnishes() {
        return this.garnishes;
    }

    public final boolean hasOptions() {
        return !this.garnishes.isEmpty();
    }
}
