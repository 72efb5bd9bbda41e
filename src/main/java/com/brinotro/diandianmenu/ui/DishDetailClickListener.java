package com.brinotro.diandianmenu.ui;

import android.view.View;

import com.brinotro.diandian.model.Dish;

/**
 * Opens the detail dialog for the row's dish when the row body is clicked.
 */
final class DishDetailClickListener
        implements View.OnClickListener
{
    final FoodMenuAdapter adapter;
    private final Dish dish;

    DishDetailClickListener(FoodMenuAdapter paramFoodMenuAdapter, Dish paramDish)
    {
        this.adapter = paramFoodMenuAdapter;
        this.dish = paramDish;
    }

    @Override
    public final void onClick(View paramView)
    {
        FoodDetailDialog localFoodDetailDialog = new FoodDetailDialog(this.adapter.activity, this.dish);
        // When FoodDetailDialog leaves dialog null, the click does nothing.
        if (localFoodDetailDialog.dialog != null) {
            localFoodDetailDialog.dialog.show();
        }
    }
}
