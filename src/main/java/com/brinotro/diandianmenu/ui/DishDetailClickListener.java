/*
 * Opens the detail dialog for the dish bound to a menu row when the row itself is tapped.
 */
package com.brinotro.diandianmenu.ui;

import android.view.View;

import com.brinotro.diandian.model.Dish;

final class DishDetailClickListener
        implements View.OnClickListener
{
    final FoodMenuAdapter adapter;
    private final Dish dish;

    DishDetailClickListener(FoodMenuAdapter adapter, Dish dish)
    {
        this.adapter = adapter;
        this.dish = dish;
    }

    @Override
    public final void onClick(View view)
    {
        FoodDetailDialog detail = new FoodDetailDialog(this.adapter.activity, this.dish);
        // FoodDetailDialog may leave its dialog null, and then the tap does nothing.
        if (detail.dialog != null) {
            detail.dialog.show();
        }
    }
}
