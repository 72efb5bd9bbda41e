/*
 * Handles the per-item menu from showItemMenu. Index 0 opens the remark dialog and index 1 the
 * garnish picker, for the stored cart item and position; other indices are ignored.
 */
package com.brinotro.diandianmenu.ui;

import android.content.DialogInterface;

import com.brinotro.diandianmenu.CartItem;

final class GarnishMenuClickListener implements DialogInterface.OnClickListener {
    final ChoseFoodFragment fragment;

    private final CartItem cartItem;

    private final int position;

    GarnishMenuClickListener(ChoseFoodFragment fragment, CartItem cartItem,
            int position) {
        super();
        this.fragment = fragment;
        this.cartItem = cartItem;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int itemPosition) {
        // The cases follow the order of the two labels given to setItems, so reordering the labels
        // means changing this switch too.
        switch (itemPosition) {
        case 0:
            fragment.showRemarkDialog(cartItem, position);
            break;
        case 1:
            fragment.showGarnishDialog(cartItem, position);
            break;
        default:
            break;
        }
    }
}
