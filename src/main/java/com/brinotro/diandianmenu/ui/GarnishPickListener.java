/*
 * Adds the garnish picked in showGarnishDialog to the cart item at the stored position.
 */
package com.brinotro.diandianmenu.ui;

import android.content.DialogInterface;

import com.brinotro.diandian.model.FoodOption;

import java.util.List;

final class GarnishPickListener implements DialogInterface.OnClickListener {
    final ChoseFoodFragment fragment;

    private final List options;

    private final int position;

    GarnishPickListener(ChoseFoodFragment fragment, List options, int position) {
        super();
        this.fragment = fragment;
        this.options = options;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the clicked row. It matches options because the dialog labels were built from
        // this same list, in order.
        FoodOption option = (FoodOption) options.get(which);
        fragment.addOption(position, option);
    }
}
