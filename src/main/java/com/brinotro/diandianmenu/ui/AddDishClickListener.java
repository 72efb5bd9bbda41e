/*
 * Handles a tap on a dish row's add button, once the activity allows ordering that dish. It builds
 * a short animation for a copy of the dish picture, with offsets taken from the dish image's
 * screen rectangle and the selected-food button's rectangle. It then either adds the dish at once
 * or first asks for a side option. On the option path the same animation goes to
 * SpecSelectListener, which starts it and adds the dish with the chosen option.
 * FlyAnimationListener hides the moving image at the end; both helpers reach the activity through
 * the adapter field.
 */
package com.brinotro.diandianmenu.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.brinotro.diandianmenu.MyApp;
import com.brinotro.diandian.model.CacheRecord;
import com.brinotro.diandian.model.Dish;
import com.brinotro.diandian.model.SpecList;

import java.util.List;

final class AddDishClickListener
        implements View.OnClickListener
{
    final FoodMenuAdapter adapter;
    private final Dish dish;
    private final FoodViewHolder holder;

    AddDishClickListener(FoodMenuAdapter adapter, Dish dish, FoodViewHolder holder)
    {
        this.adapter = adapter;
        this.dish = dish;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view)
    {
        // canOrder decides whether anything happens; when it refuses, no animation, dialog or
        // order change follows.
        if (!this.adapter.activity.canOrder(this.dish)) {
            return;
        }
        this.adapter.activity.animationImage.setImageDrawable(this.holder.image.getDrawable());
        Rect imageRect = new Rect();
        Rect buttonRect = new Rect();
        this.holder.image.getGlobalVisibleRect(imageRect);
        // Centers animationImage over the dish image. For example, left 100, right 300 and width 80 give
        // (400 - 80) / 2 = 160. Integer division drops any fraction before the float conversion.
        float fromX = (imageRect.left + imageRect.right - this.adapter.activity.animationImage.getWidth()) / 2;
        float fromY = imageRect.top;
        this.adapter.activity.selectedFoodButton.getGlobalVisibleRect(buttonRect);
        // Here the button's own width is used, so for a fully visible button the result is its
        // left edge: left 500, right 560 and width 60 give (1060 - 60) / 2 = 500.
        float toX = (buttonRect.left + buttonRect.right - this.adapter.activity.selectedFoodButton.getWidth()) / 2;
        float toY = buttonRect.top;
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setDuration(200L);
        animation.setAnimationListener(new FlyAnimationListener(this));
        // A cached record keyed by the dish id describes its specs; with no record the dish is
        // added straight away, without options.
        CacheRecord cache = ((MyApp)this.adapter.activity.getApplication()).getSession().getMiscByReferer(this.dish.getId());
        if (cache != null)
        {
            SpecList spec = SpecList.fromData(cache);
            List options = spec.getGarnishes();
            // When the spec has options, the dialog takes over and the return skips the direct
            // add. The dish is then added once, by SpecSelectListener, after a choice, and a
            // dialog closed without a choice adds nothing.
            if (spec.hasOptions())
            {
                FoodMenuAdapter.showOptionsDialog(this.adapter, this.dish, options, new SpecSelectListener(this, options, animation, this.dish));
                return;
            }
        }
        // FlyAnimationListener hides the image again when the animation ends.
        this.adapter.activity.animationImage.setVisibility(View.VISIBLE);
        this.adapter.activity.animationImage.startAnimation(animation);
        this.adapter.activity.addDish(this.dish);
    }
}
