package com.brinotro.diandianmenu.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Runs on the UI thread and puts the decoded bitmap into the row's image view.
 */
final class ImageSetRunnable
        implements Runnable
{
    final ImageLoadTask owner;
    private final Bitmap bitmap;
    private final FoodViewHolder holder;

    ImageSetRunnable(ImageLoadTask paramImageLoadTask, FoodViewHolder paramFoodViewHolder, Bitmap paramBitmap)
    {
        this.owner = paramImageLoadTask;
        this.holder = paramFoodViewHolder;
        this.bitmap = paramBitmap;
    }

    @Override
    public final void run()
    {
        // The row may have been recycled for another dish while the picture was decoded.
        if (!this.holder.dish.getId().equals(this.owner.dish.getId())) {
            return;
        }
        Drawable localDrawable = this.holder.image.getDrawable();
        // A sold-out row's tint layer stays above the loaded picture.
        if (localDrawable instanceof LayerDrawable)
        {
            Drawable[] arrayOfDrawable = new Drawable[2];
            arrayOfDrawable[0] = new BitmapDrawable(this.holder.image.getResources(), this.bitmap);
            arrayOfDrawable[1] = ((LayerDrawable)localDrawable).getDrawable(1);
            this.holder.image.setImageDrawable(new LayerDrawable(arrayOfDrawable));
            return;
        }
        this.holder.image.setImageBitmap(this.bitmap);
    }
}
