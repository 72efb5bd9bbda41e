/*
 * Listens to the add-dish animation started by AddDishClickListener or SpecSelectListener and
 * hides the activity's moving image when it ends; start and repeat need no action.
 */
package com.brinotro.diandianmenu.ui;

import android.view.View;
import android.view.animation.Animation;

final class FlyAnimationListener
        implements Animation.AnimationListener
{
    final AddDishClickListener owner;

    FlyAnimationListener(AddDishClickListener owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(Animation animation)
    {
        // Hidden, so the image stops covering the list.
        this.owner.adapter.activity.animationImage.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public final void onAnimationStart(Animation animation)
    {
    }
}
