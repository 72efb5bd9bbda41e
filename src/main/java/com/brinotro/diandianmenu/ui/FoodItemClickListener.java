/*
 * Handles taps on the category list. The tapped row's MenuCategory has its foods loaded through
 * the activity, and then the category adapter records that row as selected and redraws so the
 * highlight moves.
 */
package com.brinotro.diandianmenu.ui;

import android.view.View;
import android.widget.AdapterView;

import com.brinotro.diandian.model.MenuCategory;

final class FoodItemClickListener implements AdapterView.OnItemClickListener {
    final FoodMenuActivity activity;

    FoodItemClickListener(FoodMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        MenuCategory category = (MenuCategory) parent
                .getItemAtPosition(position);
        // 更新高亮显示
        activity.loadCategoryFoods(category.getId());
        activity.categoryAdapter.setSelectedPosition(position);
        activity.categoryAdapter.notifyDataSetChanged();
    }
}
