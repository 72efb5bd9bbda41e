package com.brinotro.diandianmenu.ui;

import android.content.DialogInterface;
import android.view.animation.TranslateAnimation;

import com.brinotro.diandian.model.Dish;
import com.brinotro.diandian.model.FoodOption;

import java.util.List;

/**
 * Receives the option picked in the dialog that showOptionsDialog built from the same specs list.
 */
final class SpecSelectListener
        implements DialogInterface.OnClickListener
{
    final AddDishClickListener owner;
    private final TranslateAnimation animation;
    private final Dish dish;
    private final List specs;

    SpecSelectListener(AddDishClickListener paramAddDishClickListener, List paramList, TranslateAnimation paramTranslateAnimation, Dish paramDish)
    {
        this.owner = paramAddDishClickListener;
        this.specs = paramList;
        this.animation = paramTranslateAnimation;
        this.dish = paramDish;
    }

    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        // The dialog items follow list order, so the clicked index selects the option directly.
        FoodOption localFoodOption = (FoodOption)this.specs.get(paramInt);
        this.owner.adapter.activity.animationImage.setVisibility(0);
        this.owner.adapter.activity.animationImage.startAnimation(this.animation);
        this.owner.adapter.activity.addItem(this.dish, localFoodOption);
        // Rebinds every row after adding with an option. The direct add path in
        // AddDishClickListener does not do this.
        this.owner.adapter.notifyDataSetChanged();
    }
}
