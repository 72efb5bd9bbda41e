/*
 * Opens the preset remarks for the cart item's dish, taken from getRemarkPresets under the dish
 * id. A picked preset is appended to the remark field through RemarkPresetPickListener. The field
 * keeps the new text until the remark dialog is confirmed.
 */
package com.brinotro.diandianmenu.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.brinotro.diandianmenu.CartItem;

final class RemarkPresetClickListener implements View.OnClickListener {
    final ChoseFoodFragment fragment;

    private final CartItem cartItem;

    private final Context context;

    private final EditText text;

    RemarkPresetClickListener(ChoseFoodFragment fragment, CartItem cartItem,
            Context context, EditText text) {
        super();
        this.fragment = fragment;
        this.cartItem = cartItem;
        this.context = context;
        this.text = text;
    }

    @Override
    public void onClick(View view) {
        String[] items = fragment.getRemarkPresets(cartItem.getDish().getId());

        // The same array goes to the pick listener, so the clicked index maps back to the label
        // shown.
        new AlertDialog.Builder(context).setTitle("选择常用备注")
                .setItems(items, new RemarkPresetPickListener(this, items, text))
                .create().show();
    }
}
