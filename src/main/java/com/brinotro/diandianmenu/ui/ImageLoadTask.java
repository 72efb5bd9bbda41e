/*
 * Decodes a dish picture on the timer thread, sized to the activity's icon dimensions, and hands
 * the bitmap to ImageSetRunnable on the UI thread. It decodes twice: once for the bounds only,
 * then once for the scaled-down pixels.
 */
package com.brinotro.diandianmenu.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brinotro.archive.ImageUtils;
import com.brinotro.diandian.model.Dish;

import java.util.TimerTask;

final class ImageLoadTask
        extends TimerTask
{
    final FoodMenuAdapter adapter;
    private final FoodViewHolder holder;
    final Dish dish;

    ImageLoadTask(FoodMenuAdapter adapter, FoodViewHolder holder, Dish dish)
    {
        this.adapter = adapter;
        this.holder = holder;
        this.dish = dish;
    }

    @Override
    public final void run()
    {
        // The row may have been recycled for another dish meanwhile
        if (!this.holder.dish.getId().equals(this.dish.getId())) {
            return;
        }
        String path = this.dish.getIconFile().getAbsolutePath();
        int imageWidth = this.adapter.activity.iconWidth;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the width and height and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        double aspectRatio = (double)options.outWidth / options.outHeight;
        // Landscape pictures target the full icon width, others a width shrunk by their aspect
        // ratio. For example, 800x600 with iconWidth 200 gives a target of 200 and a sample size
        // of 800 / 200 = 4; 600x800 gives 0.75 * 200 = 150 and 600 / 150 = 4.
        int targetWidth = (aspectRatio > 1.0) ? imageWidth : (int)(aspectRatio * imageWidth);
        options.inJustDecodeBounds = false;
        // RGB_565 uses two bytes per pixel and has no alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // Integer division rounds down, and the floor of 1 keeps pictures smaller than the target
        // at full size.
        options.inSampleSize = Math.max(1, options.outWidth / targetWidth);
        Bitmap bitmap = ImageUtils.cropBitmap(BitmapFactory.decodeFile(path, options), this.adapter.activity.iconWidth, this.adapter.activity.iconHeight);
        this.adapter.activity.runOnUiThread(new ImageSetRunnable(this, this.holder, bitmap));
    }
}
