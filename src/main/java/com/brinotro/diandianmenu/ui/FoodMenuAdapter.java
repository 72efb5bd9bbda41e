package com.brinotro.diandianmenu.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotro.diandianmenu.R;
import com.brinotro.diandian.model.Dish;
import com.brinotro.diandian.model.FoodOption;

import java.util.List;

/**
 * Adapter over the activity's dishes list. Each row shows price, name and image, plus an add
 * button whose look and action depend on the sold-out flag.
 */
final class FoodMenuAdapter
        extends BaseAdapter
{
    final FoodMenuActivity activity;

    private FoodMenuAdapter(final FoodMenuActivity paramFoodMenuActivity)
    {
        this.activity = paramFoodMenuActivity;
    }

    /**
     * The byte argument is ignored and only routes to the private constructor.
     */
    FoodMenuAdapter(FoodMenuActivity paramFoodMenuActivity, byte paramByte)
    {
        this(paramFoodMenuActivity);
    }

    // Lets the user pick one of the dish's side options
    static void showOptionsDialog(FoodMenuAdapter paramFoodMenuAdapter, Dish paramDish, List paramList, DialogInterface.OnClickListener paramOnClickListener)
    {
        // A null list shows no dialog. An empty list still shows a dialog with no items.
        if (paramList != null)
        {
            int n = paramList.size();
            String[] arrayOfString = new String[n];
            for (int i1 = 0; i1 < n; i1++)
            {
                FoodOption localFoodOption = (FoodOption)paramList.get(i1);
                // getPrice must yield a float or double for %.1f. For example, name Rice, price 2
                // and unit bowl give "Rice (2.0/bowl)".
                arrayOfString[i1] = String.format("%s (%.1f/%s)", new Object[] { localFoodOption.getName(), localFoodOption.getPrice(), localFoodOption.getUnit() });
            }
            AlertDialog.Builder localBuilder = new AlertDialog.Builder(paramFoodMenuAdapter.activity);
            localBuilder.setTitle(String.format("添加配菜(%s)", new Object[] { paramDish.getCaption() }));
            // Items are built in list order, so the index passed to the listener indexes paramList
            // directly.
            localBuilder.setItems(arrayOfString, paramOnClickListener);
            AlertDialog localAlertDialog = localBuilder.create();
            localAlertDialog.show();
        }
    }

    @Override
    public final int getCount()
    {
        // A null dishes list counts as an empty menu.
        if (this.activity.categoryFoods != null) return this.activity.categoryFoods.size();
        return 0;
    }

    @Override
    public final Object getItem(int paramInt)
    {
        if (this.activity.categoryFoods != null) return this.activity.categoryFoods.get(paramInt);
        return null;
    }

    @Override
    public final long getItemId(int paramInt)
    {
        // Ids are positions, so they change whenever the list changes.
        return paramInt;
    }

    @Override
    public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
        FoodViewHolder localFoodViewHolder;
        // New rows are inflated once and their child views are cached in the tag. Recycled rows
        // reuse that holder.
        if (paramView == null)
        {
            View localView = LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.item_food_menu, paramViewGroup, false);
            localFoodViewHolder = new FoodViewHolder(this, (byte) 0);
            localFoodViewHolder.image = ((ImageView)localView.findViewById(R.id.img));
            localFoodViewHolder.priceView = ((TextView)localView.findViewById(R.id.txt_price));
            localFoodViewHolder.titleView = ((TextView)localView.findViewById(R.id.txt_title));
            localFoodViewHolder.addButton = ((Button)localView.findViewById(R.id.btn_add));
            localView.setTag(localFoodViewHolder);
            paramView = localView;
        }
        else
        {
            localFoodViewHolder = (FoodViewHolder)paramView.getTag();
        }
        // ListView only asks for positions below getCount, so dishes is non-null here.
        Dish localDish = (Dish)this.activity.categoryFoods.get(paramInt);
        localFoodViewHolder.priceView.setText(String.format(this.activity.getString(R.string.price_format), new Object[] { localDish.getPrice(), localDish.getUnit() }));
        localFoodViewHolder.titleView.setText(localDish.getCaption());
        // The default image is set first so a recycled row never keeps the previous dish's picture
        // while the load is pending.
        localFoodViewHolder.image.setImageBitmap(this.activity.defaultIcon);
        // ImageLoadTask compares this against its own dish to detect that the row was rebound
        // meanwhile, also to a dish without a picture.
        localFoodViewHolder.dish = localDish;
        if (localDish.getIconFile() != null)
        {
            // Decoding runs on the timer thread after 10 ms, not on the UI thread.
            this.activity.refreshTimer.schedule(new ImageLoadTask(this, localFoodViewHolder, localDish), 10L);
        }
        Integer localInteger = localDish.getState();
        // Bit 0 marks a sold-out dish
        if ((localInteger != null) && ((0x1 & localInteger.intValue()) != 0))
        {
            // Stacks the transparent gray color above the current image so the picture shows
            // through a tint.
            Drawable[] arrayOfDrawable = new Drawable[2];
            arrayOfDrawable[0] = localFoodViewHolder.image.getDrawable();
            arrayOfDrawable[1] = this.activity.getResources().getDrawable(R.color.transparent_gray);
            LayerDrawable localLayerDrawable = new LayerDrawable(arrayOfDrawable);
            localFoodViewHolder.image.setImageDrawable(localLayerDrawable);
            localFoodViewHolder.addButton.setBackgroundResource(R.drawable.selector_gray_button);
            // A sold-out row keeps a clickable button that explains the dish is unavailable
            // instead of adding it.
            localFoodViewHolder.addButton.setOnClickListener(new OutOfStockClickListener(this, localDish));
        }
        else
        {
            localFoodViewHolder.addButton.setBackgroundResource(R.drawable.selector_green_button);
            AddDishClickListener localAddDishClickListener = new AddDishClickListener(this, localDish, localFoodViewHolder);
            localFoodViewHolder.addButton.setOnClickListener(localAddDishClickListener);
        }
        // Listeners are replaced on every bind, so a recycled row never acts on an earlier dish.
        paramView.setOnClickListener(new DishDetailClickListener(this, localDish));
        return paramView;
    }
}
