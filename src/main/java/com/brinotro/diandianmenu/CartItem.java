/*
 * One line of the shopping cart: a dish, a quantity starting at 1, food options with their own
 * counts, and a free-text note. Two items are equal when their dish ids and option lists are
 * equal, which is how ShoppingCart decides to merge a re-added dish into an existing line.
 */
package com.brinotro.diandianmenu;

import com.brinotro.diandian.model.Dish;
import com.brinotro.diandian.model.FoodOption;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class CartItem implements Serializable {

    Dish dish;
    double quantity;
    private ArrayList options;
    private String note;
    final ShoppingCart cart;

    public CartItem(ShoppingCart cart, final Dish dish) {
        this.cart = cart;
        this.options = new ArrayList();
        this.dish = dish;
        this.quantity = 1;
    }

    public final Dish getDish() {
        return dish;
    }

    public final synchronized void addOption(final FoodOption option) {
        if(null != option) {
            // indexOf uses FoodOption.equals; a matching option only has its count raised, so each
            // option is stored once.
            int index = options.indexOf(option);
            if(index >= 0) {
                FoodOption existing = (FoodOption) options.get(index);
                existing.quantity += 1;
            } else {
                // A new option has the passed object's own quantity reset to 1, and that same
                // object is stored.
                option.quantity = 1;
                options.add(option);
            }
        }
    }

    public final void setNote(String note) {
        this.note = note;
    }

    public final String getNote() {
        return note;
    }

    public final void syncOptionCount(FoodOption option) {
        int index = options.indexOf(option);
        if(index >= 0) {
            FoodOption existing = (FoodOption) options.get(index);
            // Copies the passed option's count onto the stored equal option. A count of 0 drops
            // it, and an option not in the list is ignored.
            int count = option.quantity;
            existing.quantity = count;
            if(0 == count) {
                options.remove(index);
            }
        }
    }

    public final double getQuantity() {
        return quantity;
    }

    public final double incrementQuantity() {
        quantity += 1;
        return quantity;
    }

    public final List getOptions() {
        return options;
    }

    @Override
    public final boolean equals(Object o) {
        boolean result = false;
        if(null != o) {
            if(this == o) {
                result = true;
            } else if(o instanceof CartItem) {
                CartItem item = (CartItem)o;
                // List equality is order-sensitive, so the same options added in a different order
                // make unequal items.
                result = dish.getId().equals(item.dish.getId()) && options.equals(item.options);
            } else {
                result = super.equals(o);
            }
        }

        return result;
    }
}
