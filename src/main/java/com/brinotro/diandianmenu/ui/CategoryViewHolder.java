package com.brinotro.diandianmenu.ui;

import android.widget.TextView;

/**
 * Caches the caption view of a category row. It is stored as the row's tag.
 */
final class CategoryViewHolder
{
    TextView textView;
    final CategoryAdapter adapter;

    private CategoryViewHolder(CategoryAdapter paramCategoryAdapter)
    {
        this.adapter = paramCategoryAdapter;
    }

    CategoryViewHolder(CategoryAdapter paramCategoryAdapter, byte paramByte)
    {
        this(paramCategoryAdapter);
    }
}
