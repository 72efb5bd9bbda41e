/*
 * Runs on the UI thread after a menu change and reloads the foods of the previously selected
 * category, clamped to the refreshed list.
 */
package com.brinotro.diandianmenu.ui;

import com.brinotro.diandian.model.MenuCategory;

final class SelectFoodTask implements Runnable {
    /**
     * 菜单变化后要执行的任务：刷新分类，将当前分类作为选中项，并显示出来。
     */

    final ConnectionListener listener;

    SelectFoodTask(ConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        int position;
        this.listener.task.activity.refreshCategories();
        int selected = this.listener.task.activity.categoryAdapter.getSelectedPosition();
        // A selection past the end falls back to the last category: selected 5 with 3 categories
        // loads index 2.
        if (selected >= this.listener.task.activity.categories.size()) {
            position = this.listener.task.activity.categories.size() - 1;
        } else {
            position = selected;
        }
        MenuCategory category = (MenuCategory) this.listener.task.activity.categories.get(position);
        this.listener.task.activity.loadCategoryFoods(category.getId());
    }
}
