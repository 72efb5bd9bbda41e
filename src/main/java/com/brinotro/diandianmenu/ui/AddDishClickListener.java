package com.brinotro.diandianmenu.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.brinotro.diandianmenu.MyApp;
import com.brinotro.diandian.model.CacheRecord;
import com.brinotro.diandian.model.Dish;
import com.brinotro.diandian.model.SpecList;

import java.util.List;

/**
 * Handles the add button. It builds the fly-to-cart animation, then either asks for an option
 * first or adds the dish at once.
 */
final class AddDishClickListener
        implements View.OnClickListener
{
    final FoodMenuAdapter adapter;
    private final Dish dish;
    private final FoodViewHolder holder;

    AddDishClickListener(FoodMenuAdapter paramFoodMenuAdapter, Dish paramDish, FoodViewHolder paramFoodViewHolder)
    {
        this.adapter = paramFoodMenuAdapter;
        this.dish = paramDish;
        this.holder = paramFoodViewHolder;
    }

    @Override
    public final void onClick(View paramView)
    {
        // If the activity refuses, nothing is animated or added.
        if (!this.adapter.activity.canOrder(this.dish)) {
            return;
        }
        this.adapter.activity.animationImage.setImageDrawable(this.holder.image.getDrawable());
        Rect localRect1 = new Rect();
        Rect localRect2 = new Rect();
        this.holder.image.getGlobalVisibleRect(localRect1);
        int i = localRect1.left;
        int j = localRect1.right;
        // Centers animationImage over the dish image. For example, left 100, right 300 and width 80 give
        // (400 - 80) / 2 = 160. Integer division drops any fraction before the float conversion.
        float f1 = (i + j - this.adapter.activity.animationImage.getWidth()) / 2;
        float f2 = localRect1.top;
        this.adapter.activity.selectedFoodButton.getGlobalVisibleRect(localRect2);
        int k = localRect2.left;
        int m = localRect2.right;
        float f3 = (k + m - this.adapter.activity.selectedFoodButton.getWidth()) / 2;
        float f4 = localRect2.top;
        TranslateAnimation localTranslateAnimation = new TranslateAnimation(f1, f3, f2, f4);
        localTranslateAnimation.setDuration(200L);
        localTranslateAnimation.setAnimationListener(new FlyAnimationListener(this));
        MyApp localMyApp = (MyApp)this.adapter.activity.getApplication();
        // If a cached spec record has options, the animation and the add wait for the user's
        // choice. Dismissing the dialog adds nothing.
        CacheRecord localCacheRecord = localMyApp.getSession().getMiscByReferer(this.dish.getId());
        if (localCacheRecord != null)
        {
            SpecList localSpecList = SpecList.fromData(localCacheRecord);
            List localList = localSpecList.getGarnishes();
            if (localSpecList.hasOptions())
            {
                FoodMenuAdapter.showOptionsDialog(this.adapter, this.dish, localList, new SpecSelectListener(this, localList, localTranslateAnimation, this.dish));
                return;
            }
        }
        // 0 is View.VISIBLE. FlyAnimationListener hides the image again when the animation ends.
        this.adapter.activity.animationImage.setVisibility(0);
        this.adapter.activity.animationImage.startAnimation(localTranslateAnimation);
        this.adapter.activity.removeItem(this.dish);
    }
}
