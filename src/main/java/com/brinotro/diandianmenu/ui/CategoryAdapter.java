package com.brinotro.diandianmenu.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinotro.diandianmenu.R;
import com.brinotro.diandian.model.MenuCategory;

/**
 * Adapter over the activity's categories. Captions are drawn vertically and the selected row is
 * highlighted.
 */
final class CategoryAdapter
        extends BaseAdapter
{
    /**
     * Starts at 0, so the first row is highlighted until set otherwise. A value of -1 skips
     * setting background and color.
     */
    private int selectedPosition;
    final FoodMenuActivity activity;

    private CategoryAdapter(FoodMenuActivity paramFoodMenuActivity) {
        this.activity = paramFoodMenuActivity;
    }

    CategoryAdapter(FoodMenuActivity paramFoodMenuActivity, byte paramByte) {
        this(paramFoodMenuActivity);
    }

    @Override
    public final int getCount() {
        // A null categories list counts as empty.
        if (this.activity.foodList != null) {
            return this.activity.foodList.size();
        }
        return 0;
    }

    @Override
    public final Object getItem(int paramInt)
    {
        if (this.activity.foodList != null) {
            return this.activity.foodList.get(paramInt);
        }
        return null;
    }

    @Override
    public final long getItemId(int paramInt)
    {
        return paramInt;
    }

    public final int getSelectedPosition()
    {
        return this.selectedPosition;
    }

    @Override
    public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
        CategoryViewHolder localCategoryViewHolder;
        if (paramView == null)
        {
            View localView = LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.item_menu_category, paramViewGroup, false);
            localCategoryViewHolder = new CategoryViewHolder(this, (byte) 0);
            localCategoryViewHolder.textView = ((TextView)localView.findViewById(R.id.txt_caption));
            localView.setTag(localCategoryViewHolder);
            paramView = localView;
        }
        else
        {
            localCategoryViewHolder = (CategoryViewHolder)paramView.getTag();
        }
        String str1 = ((MenuCategory)this.activity.foodList.get(paramInt)).getCaption();
        // A category name may contain line breaks. Each line becomes one column of the vertical
        // caption.
        String[] arrayOfString = str1.split("\n");
        int i = arrayOfString.length;
        char[][] arrayOfChar = new char[i][];
        int j = 0;
        // After the loop, j holds the longest line length, which is the number of output rows. An
        // empty name gives j = 0 and an empty caption.
        for (int m = 0; m < i; m++)
        {
            int n = arrayOfString[m].length();
            if (n <= j)
                n = j;
            arrayOfChar[m] = arrayOfString[m].toCharArray();
            j = n;
        }
        // Lays the caption out vertically, one column per line, padding short lines with ideographic spaces
        String str2 = "";
        for (int k = 0; k < j; k++)
        {
            for (int n = 0; n < i; n++)
            {
                char c = k < arrayOfChar[n].length ? arrayOfChar[n][k] : '\u3000';
                str2 = new StringBuilder(String.valueOf(str2)).append(String.valueOf(c)).toString();
            }
            // No newline follows the last row.
            if (k < j - 1)
                str2 = new StringBuilder(String.valueOf(str2)).append("\n").toString();
        }
        localCategoryViewHolder.textView.setText(str2);
        if (this.selectedPosition != -1)
        {
            if (paramInt == this.selectedPosition)
            {
                paramView.setBackgroundResource(R.drawable.ic_selected_tab);
                int i1 = this.activity.selectedTextColor;
                localCategoryViewHolder.textView.setTextColor(i1);
            }
            else
            {
                paramView.setBackgroundResource(R.drawable.selector_menu_category_item);
                int i2 = this.activity.menuBackgroundColor;
                localCategoryViewHolder.textView.setTextColor(i2);
            }
        }
        return paramView;
    }

    /**
     * Only stores the position. Rows are restyled when they are next bound.
     */
    public final void setSelectedPosition(int paramInt)
    {
        this.selectedPosition = paramInt;
    }
}
