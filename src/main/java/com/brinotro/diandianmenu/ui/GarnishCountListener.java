/*
 * Handles a garnish row's counter. It stores the new count on the option, passes it to the cart
 * item at the stored position, removes the row once the count hits zero, and recomputes the total.
 */
package com.brinotro.diandianmenu.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.brinotro.diandian.model.FoodOption;
import com.brinotro.diandianmenu.widget.CountChangeListener;

final class GarnishCountListener implements CountChangeListener {
    final ChoseFoodFragment fragment;

    private final FoodOption option;
    private final int position;
    private final LinearLayout layout;
    private final View view;

    GarnishCountListener(ChoseFoodFragment fragment, FoodOption option,
            int position, LinearLayout layout, View view) {
        super();
        this.fragment = fragment;
        this.option = option;
        this.position = position;
        this.layout = layout;
        this.view = view;
    }

    @Override
    public void onCountChanged(double count) {
        // The counter reports a double that is truncated to int, so 2.7 becomes 2.
        option.setQuantity((int) count);
        fragment.syncOptionCount(position, option);

        if (count == 0) {
            layout.removeView(view);
        }
        fragment.updateTotal();
    }
}
