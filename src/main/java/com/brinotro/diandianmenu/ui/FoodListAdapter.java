/*
 * Adapter that shows the activity's cart items as rows in the choose-food fragment. Every count
 * and row read goes straight to the activity's cart list, so changes appear only after
 * notifyDataSetChanged, as AmountChangeListener calls it. Each row shows caption, price, quantity,
 * an optional note and one view per option. It also gets a count listener and a long-click
 * listener bound to the row's position.
 */
package com.brinotro.diandianmenu.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinotro.diandian.model.FoodOption;
import com.brinotro.diandianmenu.CartItem;
import com.brinotro.diandianmenu.R;
import com.brinotro.diandianmenu.widget.NumberView;

import java.util.List;

final class FoodListAdapter extends BaseAdapter {
    /**
     * ChoseFoodFragment实例
     */
    final ChoseFoodFragment fragment;
    /**
     * 视图解析器
     */
    private LayoutInflater inflater;

    public FoodListAdapter(ChoseFoodFragment fragment) {
        this.fragment = fragment;
        // The fragment must already be attached when the adapter is built, because its activity
        // supplies the inflater.
        inflater = fragment.getActivity().getLayoutInflater();
    }

    @Override
    public int getCount() {
        return this.fragment.activity.getCartItems().size();
    }

    @Override
    public Object getItem(int position) {
        return this.fragment.activity.getCartItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they shift whenever the cart list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final CartItem food = (CartItem) this.fragment.activity.getCartItems().get(position);
        ViewHolder holder = null;
        View view = convertView;
        // Rows are recycled: a new view stores its holder as the tag, and a reused view gets it
        // back from the tag, so the child lookups run once per view.
        if (view == null) {
            holder = new ViewHolder(this);
            //为convertView填充布局
            view = this.inflater.inflate(R.layout.chose_food_list_item, parent, false);
            //从layout中获取组件
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.price = (TextView) view.findViewById(R.id.price);
            holder.countView = (NumberView) view.findViewById(R.id.count_view);
            holder.remarkView = (TextView) view.findViewById(R.id.txt_remark);
            holder.itemsLayout = (LinearLayout) view.findViewById(R.id.items_linear);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        //填充组件
        holder.title.setText(food.getDish().getDisplayCaption());
        // One decimal place, so a price of 18.0 shows as 18.0.
        holder.price.setText(String.format("%.1f", food.getDish().getPrice()));
        // The old listener is detached before the amount is set, so any callback from setAmount
        // cannot reach the AmountChangeListener of the row this view last showed. The new one is
        // attached only after the row is filled.
        holder.countView.setOnCountChangeListener(null);
        holder.countView.setAmount(food.getQuantity());
        String remark = food.getNote();
        // A null or empty note hides the note line and blanks its text, so a recycled view shows
        // no stale note.
        if (remark == null || "".equals(remark)) {
            holder.remarkView.setVisibility(View.GONE);
            holder.remarkView.setText("");
        } else {
            holder.remarkView.setVisibility(View.VISIBLE);
            holder.remarkView.setText(food.getNote());
        }
        // Option views left from this view's previous row are removed first; otherwise they would
        // pile up on each reuse.
        holder.itemsLayout.removeAllViews();
        if (food.getOptions() != null && food.getOptions().size() > 0) {
            for (FoodOption option : (List<FoodOption>) food.getOptions()) {
                View optionView = this.fragment.createGarnishView(parent, holder.itemsLayout, position, option);
                holder.itemsLayout.addView(optionView);
            }
            holder.itemsLayout.setVisibility(View.VISIBLE);
        } else {
            holder.itemsLayout.setVisibility(View.GONE);
        }
        //设置NumberView数量改变事件监听
        holder.countView.setOnCountChangeListener(new AmountChangeListener(this, position));
        //设置长按listener
        view.setOnLongClickListener(new FoodLongClickListener(this, food, position));

        return view;
    }
}
