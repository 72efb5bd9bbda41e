/*
 * Holds the caption view of one category row, so CategoryAdapter can reuse it through the view's
 * tag instead of looking it up again.
 */
package com.brinotro.diandianmenu.ui;

import android.widget.TextView;

final class CategoryViewHolder
{
    TextView textView;
    final CategoryAdapter adapter;

    private CategoryViewHolder(CategoryAdapter adapter)
    {
        this.adapter = adapter;
    }

    CategoryViewHolder(CategoryAdapter adapter, byte unused)
    {
        this(adapter);
    }
}
