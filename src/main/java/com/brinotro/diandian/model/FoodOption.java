/*
 * Holds one selectable option of a dish: a name, price and unit read from a JSON object, plus a
 * quantity the caller sets. Options compare equal and hash by name alone, so in a set two options
 * with the same name but different prices count as one.
 */
package com.brinotro.diandian.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class FoodOption implements Serializable {
    String name;
    Double price;
    private String unit = "份";

    private FoodOption(String name, Double price, String unit) {
        this.name = name;
        this.price = price;
        this.unit = unit;
    }

    /**
     * Missing or null keys fall back to an empty name, a price of 0 and the default unit. Text
     * that is not a JSON object makes the method print the error and return null.
     */
    public static FoodOption fromJson(String jsonStr) {
        FoodOption foodOption = null;
        try {
            JSONObject json = new JSONObject(jsonStr);
            String name = json.isNull("name") ? "" : json.getString("name");
            Double price = json.isNull("price") ? 0 : json.getDouble("price");
            String unit = json.isNull("unit") ? "份" : json.getString("unit");
            foodOption = new FoodOption(name, price, unit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return foodOption;
    }

    public final String getName() {
        return this.name;
    }

    public int quantity;

    public final void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Boxes the int field, so the result is never null; it is 0 until setQuantity is called.
     */
    public final Integer getQuantity() {
        return this.quantity;
    }

    public final Double getPrice() {
        return this.price;
    }

    public final String getUnit() {
        return this.unit;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == null) return false;
        if (this == o) return true;
        if (o instanceof FoodOption) {
            FoodOption foodOption2 = (FoodOption) o;
            return this.name.equals(foodOption2.name);
        }
        return super.equals(o);
    }

    @Override
    public final int hashCode() {
        // By name alone, as equals.
        return this.name != null ? this.name.hashCode() : 0;
    }
}
