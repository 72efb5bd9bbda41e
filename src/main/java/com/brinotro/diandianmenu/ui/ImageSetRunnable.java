/*
 * Puts a decoded dish picture into its row on the UI thread, after ImageLoadTask, unless the row
 * now shows another dish. A row that already shows a layered drawable keeps its second layer over
 * the new picture; otherwise the bitmap replaces the image directly.
 */
package com.brinotro.diandianmenu.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

final class ImageSetRunnable
        implements Runnable
{
    final ImageLoadTask owner;
    private final Bitmap bitmap;
    private final FoodViewHolder holder;

    ImageSetRunnable(ImageLoadTask owner, FoodViewHolder holder, Bitmap bitmap)
    {
        this.owner = owner;
        this.holder = holder;
        this.bitmap = bitmap;
    }

    @Override
    public final void run()
    {
        // The row may have been recycled for another dish while the picture was decoded.
        if (!this.holder.dish.getId().equals(this.owner.dish.getId())) {
            return;
        }
        Drawable current = this.holder.image.getDrawable();
        // A sold-out row's tint layer stays above the loaded picture.
        if (current instanceof LayerDrawable)
        {
            Drawable[] layers = new Drawable[2];
            layers[0] = new BitmapDrawable(this.holder.image.getResources(), this.bitmap);
            // Layer 1 is the grey tint FoodMenuAdapter added for a sold-out dish; the old layer 0,
            // the default icon, is dropped.
            layers[1] = ((LayerDrawable)current).getDrawable(1);
            this.holder.image.setImageDrawable(new LayerDrawable(layers));
            return;
        }
        this.holder.image.setImageBitmap(this.bitmap);
    }
}
