/*
 * Long-press handler for a cart row that asks the fragment to show the item menu for the captured
 * cart item and its index.
 */
package com.brinotro.diandianmenu.ui;

import android.view.View;

import com.brinotro.diandianmenu.CartItem;

final class FoodLongClickListener implements View.OnLongClickListener {
    final FoodListAdapter adapter;
    /**
     * food为选中的菜单项，position为菜单项在菜单中的位置。
     */
    private final CartItem food;
    private final int position;

    FoodLongClickListener(FoodListAdapter adapter, CartItem food, int position) {
        this.adapter = adapter;
        this.food = food;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        this.adapter.fragment.showItemMenu(this.food, this.position);
        // Returning false leaves the long press unconsumed, so the view's own long-click handling
        // can still run.
        return false;
    }
}
