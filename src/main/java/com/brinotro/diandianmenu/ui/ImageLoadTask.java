package com.brinotro.diandianmenu.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brinotro.archive.ImageUtils;
import com.brinotro.diandian.model.Dish;

import java.io.File;
import java.util.TimerTask;

/**
 * Timer task that decodes a dish image at reduced size and hands it to the UI thread.
 */
final class ImageLoadTask
        extends TimerTask
{
    final FoodMenuAdapter adapter;
    private final FoodViewHolder holder;
    final Dish dish;

    ImageLoadTask(FoodMenuAdapter paramFoodMenuAdapter, FoodViewHolder paramFoodViewHolder, Dish paramDish)
    {
        this.adapter = paramFoodMenuAdapter;
        this.holder = paramFoodViewHolder;
        this.dish = paramDish;
    }

    @Override
    public final void run()
    {
        // The row may have been recycled for another dish meanwhile
        if (!this.holder.dish.getId().equals(this.dish.getId())) {
            return;
        }
        File localFile = this.dish.getIconFile();
        String str = localFile.getAbsolutePath();
        int i = this.adapter.activity.iconWidth;
        BitmapFactory.Options localOptions = new BitmapFactory.Options();
        // The first pass reads only the image dimensions and allocates no pixels.
        localOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(str, localOptions);
        double d = (double)localOptions.outWidth / localOptions.outHeight;
        // Target width: landscape images use the full imageWidth, and others are narrowed by their
        // aspect ratio. For example, imageWidth 200 with a 600x800 image gives 150.
        int j = (d > 1.0) ? i : (int)(d * i);
        localOptions.inJustDecodeBounds = false;
        localOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        localOptions.inPurgeable = true;
        localOptions.inInputShareable = true;
        // Decodes at a fraction of full size, never below 1. For example, 600 / 150 = 4 decodes at
        // a quarter.
        localOptions.inSampleSize = Math.max(1, localOptions.outWidth / j);
        Bitmap localBitmap = ImageUtils.cropBitmap(BitmapFactory.decodeFile(str, localOptions), this.adapter.activity.iconWidth, this.adapter.activity.iconHeight);
        // Views may only be touched on the UI thread, so the bitmap is posted there.
        this.adapter.activity.runOnUiThread(new ImageSetRunnable(this, this.holder, localBitmap));
    }
}
