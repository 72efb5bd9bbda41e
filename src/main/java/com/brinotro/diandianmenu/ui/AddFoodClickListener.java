package com.brinotro.diandianmenu.ui;

import android.view.View;

import com.brinotro.archive.ToastUtil;

final class AddFoodClickListener implements View.OnClickListener {
    final FoodDetailDialog detail;

    AddFoodClickListener(FoodDetailDialog detail) {
        this.detail = detail;
    }

    @Override
    public void onClick(View v) {
        // The dish is added only when canOrder allows it; otherwise this handler shows no
        // message.
        if (this.detail.activity.canOrder(this.detail.food)) {
            this.detail.activity.addDish(this.detail.food);
            ToastUtil.showToast(this.detail.activity, "已添加");
        }
    }
}
