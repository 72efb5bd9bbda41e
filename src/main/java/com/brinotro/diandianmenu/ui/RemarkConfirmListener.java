/*
 * Writes the remark text into the cart item when the remark dialog is confirmed.
 */
package com.brinotro.diandianmenu.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.brinotro.diandianmenu.CartItem;

final class RemarkConfirmListener implements DialogInterface.OnClickListener {
    final ChoseFoodFragment fragment;

    private final int position;

    private final EditText text;

    RemarkConfirmListener(ChoseFoodFragment fragment, int position,
            EditText text) {
        super();
        this.fragment = fragment;
        this.position = position;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            // The item is looked up by position when the button is pressed, so the note goes to
            // whatever item then sits at that index.
            CartItem item = (CartItem) fragment.activity.getCartItems().get(position);
            item.setNote(text.getText().toString());
            // Only the list is redrawn, not the total, since a note changes no price.
            fragment.adapter.notifyDataSetChanged();
            break;
        default:
            break;
        }
    }
}
