/*
 * Replaces the add action on a sold-out dish row. A tap shows a toast built from the out_food_hint
 * string with the dish caption filled in, and nothing is ordered.
 */
package com.brinotro.diandianmenu.ui;

import android.view.View;

import com.brinotro.archive.ToastUtil;
import com.brinotro.diandianmenu.R;
import com.brinotro.diandian.model.Dish;

final class OutOfStockClickListener
        implements View.OnClickListener
{
    final FoodMenuAdapter adapter;
    private final Dish dish;

    OutOfStockClickListener(FoodMenuAdapter adapter, Dish dish)
    {
        this.adapter = adapter;
        this.dish = dish;
    }

    @Override
    public final void onClick(View view)
    {
        ToastUtil.showToast(this.adapter.activity, this.adapter.activity.getResources().getString(R.string.out_food_hint, this.dish.getCaption()));
    }
}
