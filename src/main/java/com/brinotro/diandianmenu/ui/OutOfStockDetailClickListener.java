/*
 * Click handler for a sold-out dish's add button in FoodDetailDialog. It reads the dialog's
 * activity and food fields and does nothing but show a toast.
 */
package com.brinotro.diandianmenu.ui;

import android.view.View;

import com.brinotro.archive.ToastUtil;
import com.brinotro.diandianmenu.R;

/**
 * Handler for the grayed add button: it only shows out_food_hint with the dish name and adds
 * nothing.
 */
final class OutOfStockDetailClickListener implements View.OnClickListener {
    final FoodDetailDialog detail;

    OutOfStockDetailClickListener(FoodDetailDialog detail) {
        this.detail = detail;
    }

    @Override
    public void onClick(View v) {
        // The dish caption fills the single format argument of out_food_hint.
        ToastUtil.showToast(this.detail.activity, this.detail.activity.getResources().getString(R.string.out_food_hint, new Object[]{this.detail.food.getCaption()}));
    }
}
