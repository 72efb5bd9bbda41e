/*
 * Caches the views of one dish row plus the dish it currently shows. FoodMenuAdapter uses it to
 * rebind recycled rows, and the image tasks use it to tell whether the row still belongs to their
 * dish.
 */
package com.brinotro.diandianmenu.ui;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotro.diandian.model.Dish;

final class FoodViewHolder
{
    Button addButton;
    /**
     * The dish the row shows now, compared by id in ImageLoadTask.
     */
    Dish dish;
    ImageView image;
    TextView priceView;
    TextView titleView;
    final FoodMenuAdapter adapter;

    private FoodViewHolder(FoodMenuAdapter adapter)
    {
        this.adapter = adapter;
    }

    FoodViewHolder(FoodMenuAdapter adapter, byte unused)
    {
        this(adapter);
    }
}
