/*
 * Reacts to a quantity change on one cart row by passing the stored index and the new amount to
 * the activity's addWeighedItem.
 */
package com.brinotro.diandianmenu.ui;

final class AmountChangeListener implements com.brinotro.diandianmenu.widget.CountChangeListener {
    /**
     * 选中的菜品在菜单中的索引
     */
    private final int position;

    final FoodListAdapter adapter;

    AmountChangeListener(FoodListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position =position;

    }

    /**
     * The total is recomputed and the list redrawn only after the activity has the new amount, so
     * both read the changed value.
     */
    @Override
    public void onCountChanged(double amount) {
        //更改菜单
        this.adapter.fragment.activity.addWeighedItem(this.position, amount);
        //更新购物车
        this.adapter.fragment.updateTotal();
        //更新UI
        this.adapter.notifyDataSetChanged();
    }
}
