/*
 * Finishes adding a dish after the user picks a side option in the dialog from showOptionsDialog.
 * It starts the animation that AddDishClickListener prepared, adds the dish with the chosen option
 * and refreshes the menu list.
 */
package com.brinotro.diandianmenu.ui;

import android.content.DialogInterface;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.brinotro.diandian.model.Dish;
import com.brinotro.diandian.model.FoodOption;

import java.util.List;

final class SpecSelectListener
        implements DialogInterface.OnClickListener
{
    final AddDishClickListener owner;
    private final TranslateAnimation animation;
    private final Dish dish;
    private final List specs;

    SpecSelectListener(AddDishClickListener owner, List specs, TranslateAnimation animation, Dish dish)
    {
        this.owner = owner;
        this.specs = specs;
        this.animation = animation;
        this.dish = dish;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        FoodOption option = (FoodOption)this.specs.get(which);
        this.owner.adapter.activity.animationImage.setVisibility(View.VISIBLE);
        this.owner.adapter.activity.animationImage.startAnimation(this.animation);
        this.owner.adapter.activity.addItem(this.dish, option);
        // Rebinds the visible rows so they reflect the changed order.
        this.owner.adapter.notifyDataSetChanged();
    }
}
