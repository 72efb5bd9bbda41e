/*
 * On the dialog's positive button, empties the activity's cart, returns to page 0, hides the
 * selected-food view and shows a toast; any other button does nothing.
 */
package com.brinotro.diandianmenu.ui;

import android.content.DialogInterface;

import com.brinotro.archive.ToastUtil;

final class EmptyCartConfirmListener implements DialogInterface.OnClickListener {
    final ChoseFoodFragment fragment;

    EmptyCartConfirmListener(ChoseFoodFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // The cart is reached through the fragment's activity field, which is set in the
                // fragment's onCreate.
                fragment.activity.clearCart();
                fragment.activity.setCurrentPage(0);
                fragment.activity.setSelectedFoodVisible(false);
                ToastUtil.showToast(fragment.activity, "已清空购物车");
                break;
            default:
                break;
        }
    }
}
