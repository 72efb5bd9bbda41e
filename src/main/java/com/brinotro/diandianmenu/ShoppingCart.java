/*
 * Holds the cart's items and a cached total count. Each mutating method recalculates the total, or
 * resets it in clear, and notifies the single CartListener. Dishes flagged by getInputAmount or
 * getCurrentPrices always get their own line. Other dishes merge with an equal CartItem (same dish
 * id and options) by raising its quantity.
 */
package com.brinotro.diandianmenu;

import com.brinotro.diandian.model.Dish;
import com.brinotro.diandian.model.FoodOption;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class ShoppingCart implements Serializable {
    private int totalCount = 0;
    private ArrayList items = new ArrayList();
    private CartListener listener;

    public ShoppingCart() {
    }

    private synchronized void recalculateTotal() {
        int totalQuantity = 0;
        for(Object o: items) {
            CartItem item = (CartItem)o;
            if(item.dish.getInputAmount()) { // counted once regardless of quantity
                totalQuantity += 1;
            } else {
                // The compound += casts back to int after each addition, so quantities 2.5 then 1
                // give totals of 2, then 3.
                totalQuantity += item.quantity;
            }
        }
        totalCount = totalQuantity;
        notifyListener();
    }

    private void notifyListener() {
        if(listener != null) {
            listener.onCartChanged(this);
        }
    }

    public final synchronized double addDish(final Dish dish) {
        double quantity = 1;
        CartItem cartItem = new CartItem(this, dish);
        // Example for a plain dish added twice: the first call appends a line with quantity 1 and
        // returns 1; the second finds the equal line and returns 2.
        if(dish.getInputAmount() || dish.getCurrentPrices()) {
            items.add(cartItem);
        } else {
            int index = items.indexOf(cartItem);
            if(index >= 0) {
                CartItem itemInCart = (CartItem)items.get(index);
                quantity = itemInCart.incrementQuantity();
            } else {
                items.add(cartItem);
            }
        }
        recalculateTotal();
        return quantity;
    }

    public final synchronized double addDishWithOption(final Dish dish, final FoodOption option) {
        double quantity = 1;
        CartItem cartItem = new CartItem(this, dish);

        // The option is attached before the lookup so equality includes it; the same dish with a
        // different option becomes a separate line.
        cartItem.addOption(option);

        if(dish.getInputAmount() || dish.getCurrentPrices()) {
            items.add(cartItem);
        } else {
            int index = items.indexOf(cartItem);
            if(index >= 0) {
                CartItem itemInCart = (CartItem)items.get(index);
                // The option's count is per unit, so only the quantity grows.
                quantity = itemInCart.incrementQuantity();
            } else {
                items.add(cartItem);
            }
        }
        recalculateTotal();

        return quantity;
    }

    public final void clear() {
        items.clear();
        totalCount = 0;
        notifyListener();
    }

    public final synchronized void updateItemAmount(int itemIndex, double amount) {
        try {
            // An amount of 0 or less removes the line. A bad index is caught and printed, yet the
            // total is still recalculated and the listener notified.
            if(amount <= 0) {
                items.remove(itemIndex);
            } else {
                CartItem item = (CartItem)items.get(itemIndex);
                item.quantity = amount;
            }
        } catch(IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        recalculateTotal();
    }

    public final void setListener(final CartListener listener) {
        this.listener = listener;
    }

    public final int getTotalCount() {
        return totalCount;
    }

    public final List getItems() {
        return items;
    }
}
