/*
 * Callback that ShoppingCart invokes after each change to its items or total.
 */
package com.brinotro.diandianmenu;

public interface CartListener {
    public void onCartChanged(ShoppingCart cart);
}
