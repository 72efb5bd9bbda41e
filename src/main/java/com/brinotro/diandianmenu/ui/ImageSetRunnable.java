package com.brinotro.diandianmenu.ui;

import android.graphics.Bitmap;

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
        this.holder.image.setImageBitmap(this.bitmap);
    }
}
