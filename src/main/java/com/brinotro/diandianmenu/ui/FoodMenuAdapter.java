/*
 * Feeds the activity's current category dishes to a list, one row per dish with price, caption,
 * picture and an add button. Each bind resets the picture to the default icon. For a dish with an
 * icon file it schedules ImageLoadTask on the activity's timer, which decodes the picture and
 * posts it back through ImageSetRunnable. Sold-out dishes get a grey overlay and a button that
 * only shows a hint; other dishes get AddDishClickListener, which may call showOptionsDialog.
 * Tapping the row itself opens the dish details.
 */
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

final class FoodMenuAdapter
        extends BaseAdapter
{
    final FoodMenuActivity activity;

    private FoodMenuAdapter(final FoodMenuActivity activity)
    {
        this.activity = activity;
    }

    /**
     * The byte argument only selects this constructor; its value is ignored.
     */
    FoodMenuAdapter(FoodMenuActivity activity, byte unused)
    {
        this(activity);
    }

    // Lets the user pick one of the dish's side options
    static void showOptionsDialog(FoodMenuAdapter adapter, Dish dish, List options, DialogInterface.OnClickListener listener)
    {
        // With a null list no dialog appears, so the caller's listener is never called.
        if (options != null)
        {
            int count = options.size();
            String[] labels = new String[count];
            for (int i = 0; i < count; i++)
            {
                FoodOption option = (FoodOption)options.get(i);
                // For example, an option named Rice priced 2 per bowl shows as "Rice (2.0/bowl)";
                // the price is rounded to one decimal.
                labels[i] = String.format("%s (%.1f/%s)", option.getName(), option.getPrice(), option.getUnit());
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
            builder.setTitle(String.format("添加配菜(%s)", dish.getCaption()));
            // Items are built in list order, so the index passed to the listener indexes options
            // directly.
            builder.setItems(labels, listener);
            builder.create().show();
        }
    }

    @Override
    public final int getCount()
    {
        // Read live from the activity, so replacing categoryFoods and notifying the adapter
        // switches the category shown.
        if (this.activity.categoryFoods != null) return this.activity.categoryFoods.size();
        return 0;
    }

    @Override
    public final Object getItem(int position)
    {
        if (this.activity.categoryFoods != null) return this.activity.categoryFoods.get(position);
        return null;
    }

    @Override
    public final long getItemId(int position)
    {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        FoodViewHolder holder;
        if (convertView == null)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_food_menu, parent, false);
            holder = new FoodViewHolder(this, (byte) 0);
            holder.image = ((ImageView)view.findViewById(R.id.img));
            holder.priceView = ((TextView)view.findViewById(R.id.txt_price));
            holder.titleView = ((TextView)view.findViewById(R.id.txt_title));
            holder.addButton = ((Button)view.findViewById(R.id.btn_add));
            view.setTag(holder);
            convertView = view;
        }
        else
        {
            holder = (FoodViewHolder)convertView.getTag();
        }
        Dish dish = (Dish)this.activity.categoryFoods.get(position);
        holder.priceView.setText(String.format(this.activity.getString(R.string.price_format), dish.getPrice(), dish.getUnit()));
        holder.titleView.setText(dish.getCaption());
        // Reset first, so a recycled row does not keep the previous dish's picture while the new
        // one loads.
        holder.image.setImageBitmap(this.activity.defaultIcon);
        // ImageLoadTask compares this against its own dish to detect that the row was rebound
        // meanwhile, also to a dish without a picture.
        holder.dish = dish;
        if (dish.getIconFile() != null)
        {
            // Scheduled 10 ms later on the timer's own thread, so decoding stays off the UI
            // thread.
            this.activity.refreshTimer.schedule(new ImageLoadTask(this, holder, dish), 10L);
        }
        Integer state = dish.getState();
        // Bit 0 marks a sold-out dish
        if ((state != null) && ((0x1 & state.intValue()) != 0))
        {
            Drawable[] layers = new Drawable[2];
            // The overlay wraps the default icon set just above; ImageSetRunnable later replaces
            // only layer 0 with the real picture and keeps this tint.
            layers[0] = holder.image.getDrawable();
            layers[1] = this.activity.getResources().getDrawable(R.color.transparent_gray);
            holder.image.setImageDrawable(new LayerDrawable(layers));
            holder.addButton.setBackgroundResource(R.drawable.selector_gray_button);
            holder.addButton.setOnClickListener(new OutOfStockClickListener(this, dish));
        }
        else
        {
            holder.addButton.setBackgroundResource(R.drawable.selector_green_button);
            // Listeners are replaced on every bind in both branches, so a recycled button acts for
            // the dish it now shows.
            holder.addButton.setOnClickListener(new AddDishClickListener(this, dish, holder));
        }
        convertView.setOnClickListener(new DishDetailClickListener(this, dish));
        return convertView;
    }
}
