package com.brinotro.diandianmenu.ui;

import android.view.View;

import com.brinotro.archive.DialogUtil2;

final class AddFoodClickListener implements View.OnClickListener {
    final FoodDetailDialog detail;

    AddFoodClickListener(FoodDetailDialog detail) {
        this.detail = detail;
    }

    @Override
    public void onClick(View v) {
        // The dish is added only when canAddFood allows it; otherwise this handler shows no
        // message.
        if (this.detail.activity.canAddFood(this.detail.food)) {
            this.detail.activity.addFood(this.detail.food);
            DialogUtil2.showMessage(this.detail.activity, "已添加");
        }
    }
}
