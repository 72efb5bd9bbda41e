/*
 * Feeds the activity's category list to a list view, one row per category, drawing each caption
 * vertically and highlighting the selected row. The count and the items are read live from the
 * activity's categories field, so callers change that list and then refresh the view; a null list
 * shows nothing. Rows reuse recycled views through CategoryViewHolder. The selection is kept here
 * and only affects colours the next time rows are drawn.
 */
package com.brinotro.diandianmenu.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinotro.diandianmenu.R;
import com.brinotro.diandian.model.MenuCategory;

final class CategoryAdapter
        extends BaseAdapter
{
    /**
     * Index of the highlighted row; it starts at 0, so the first row is highlighted until it is
     * set otherwise, and -1 turns the colour changes off.
     */
    private int selectedPosition;
    final FoodMenuActivity activity;

    private CategoryAdapter(FoodMenuActivity activity) {
        this.activity = activity;
    }

    /**
     * The byte argument only selects this constructor; its value is ignored.
     */
    CategoryAdapter(FoodMenuActivity activity, byte unused) {
        this(activity);
    }

    @Override
    public final int getCount() {
        if (this.activity.categories != null) {
            return this.activity.categories.size();
        }
        return 0;
    }

    @Override
    public final Object getItem(int position)
    {
        if (this.activity.categories != null) {
            return this.activity.categories.get(position);
        }
        return null;
    }

    @Override
    public final long getItemId(int position)
    {
        // The position doubles as the id, so an id follows the row slot, not the category.
        return position;
    }

    public final int getSelectedPosition()
    {
        return this.selectedPosition;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        CategoryViewHolder holder;
        if (convertView == null)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_category, parent, false);
            holder = new CategoryViewHolder(this, (byte) 0);
            holder.textView = ((TextView)view.findViewById(R.id.txt_caption));
            view.setTag(holder);
            convertView = view;
        }
        else
        {
            holder = (CategoryViewHolder)convertView.getTag();
        }
        // Each newline in the caption starts a new column of the vertical layout.
        String[] lines = ((MenuCategory)this.activity.categories.get(position)).getCaption().split("\n");
        int lineCount = lines.length;
        char[][] lineChars = new char[lineCount][];
        int rowCount = 0;
        // After the loop, rowCount holds the longest line length, which is the number of output rows.
        // An empty name gives rowCount = 0 and an empty caption.
        for (int line = 0; line < lineCount; line++)
        {
            int length = lines[line].length();
            if (length <= rowCount)
                length = rowCount;
            lineChars[line] = lines[line].toCharArray();
            rowCount = length;
        }
        // Lays the caption out vertically, one column per line, padding short lines with ideographic spaces
        String caption = "";
        for (int row = 0; row < rowCount; row++)
        {
            for (int line = 0; line < lineCount; line++)
            {
                // For lines "AB" and "C", row 0 gives "AC" and row 1 gives "B" followed by an
                // ideographic space, so the caption is two rows of two characters.
                char c = row < lineChars[line].length ? lineChars[line][row] : '\u3000';
                caption = new StringBuilder(String.valueOf(caption)).append(String.valueOf(c)).toString();
            }
            // No newline follows the last row, so the text ends without a blank line.
            if (row < rowCount - 1)
                caption = new StringBuilder(String.valueOf(caption)).append("\n").toString();
        }
        holder.textView.setText(caption);
        // With -1 neither branch runs, so a recycled view keeps whatever background and text
        // colour it had before.
        if (this.selectedPosition != -1)
        {
            if (position == this.selectedPosition)
            {
                convertView.setBackgroundResource(R.drawable.ic_selected_tab);
                holder.textView.setTextColor(this.activity.selectedTextColor);
            }
            else
            {
                convertView.setBackgroundResource(R.drawable.selector_menu_category_item);
                holder.textView.setTextColor(this.activity.menuBackgroundColor);
            }
        }
        return convertView;
    }

    /**
     * Only stores the index; the caller must refresh the list for the highlight to move.
     */
    public final void setSelectedPosition(int position)
    {
        this.selectedPosition = position;
    }
}
