package com.brinotro.diandianmenu.ui;

import android.view.animation.Animation;

/**
 * Hides the flying image once the add-to-cart animation finishes.
 */
final class FlyAnimationListener
        implements Animation.AnimationListener
{
    final AddDishClickListener owner;

    FlyAnimationListener(AddDishClickListener paramAddDishClickListener)
    {
        this.owner = paramAddDishClickListener;
    }

    @Override
    public final void onAnimationEnd(Animation paramAnimation)
    {
        // 8 is View.GONE, so the image stops covering the list.
        this.owner.adapter.activity.animationImage.setVisibility(8);
    }

    @Override
    public final void onAnimationRepeat(Animation paramAnimation)
    {
    }

    @Override
    public final void onAnimationStart(Animation paramAnimation)
    {
    }
}
