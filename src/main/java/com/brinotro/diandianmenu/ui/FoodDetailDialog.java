/*
 * Builds, but does not show, a detail dialog for one dish. It inflates the detail layout and fills
 * in the photo, a title with price and unit, and the summary. It then chooses the button's
 * listener from the dish state. The AlertDialog is left in the dialog field for the caller to
 * show, and both listeners read activity and food back from this object.
 */
package com.brinotro.diandianmenu.ui;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinotro.archive.ImageUtils;
import com.brinotro.diandian.model.Dish;
import com.brinotro.diandianmenu.R;

public final class FoodDetailDialog {
    /**
     * 依次为：查看的菜品详情dialog，查看的菜品所在的Activity，查看的菜品
     */
    AlertDialog dialog;
    final FoodMenuActivity activity;
    final Dish food;

    public FoodDetailDialog(FoodMenuActivity activity, Dish food) {
        this.food = food;
        this.activity = activity;
        LinearLayout dialogView = (LinearLayout) LayoutInflater.from(this.activity).inflate(R.layout.view_food_detail, null);
        ImageView imageView = (ImageView) dialogView.findViewById(R.id.food_image);
        // A dish without a photo file gets the bundled default menu image.
        if (food.getPhotoFile() != null) {
            imageView.setImageBitmap(ImageUtils.decodeSampled(food.getPhotoFile()));
        } else {
            imageView.setImageResource(R.drawable.default_menu);
        }
        // price_format is given the price and then the unit, and the title shows the caption
        // followed by that text in full-width parentheses.
        String measureName = this.activity.getResources().getString(R.string.price_format, food.getPrice(), food.getUnit());
        ((TextView) dialogView.findViewById(R.id.title)).setText(String.format("%s（%s）", food.getCaption(), measureName));
        ((TextView) dialogView.findViewById(R.id.txt_detail)).setText(food.getSummary());
        Button buttonOk = (Button) dialogView.findViewById(R.id.add_food);
        Integer status = food.getState();
        // Only bit 0 of the state matters here: a state of 3 or 1 gets the gray button and
        // OutOfStockDetailClickListener, while null, 0 or 2 gets AddFoodClickListener.
        if (status != null && (status.intValue() & 1) != 0) {
            buttonOk.setBackgroundResource(R.drawable.selector_gray_button);
            buttonOk.setOnClickListener(new OutOfStockDetailClickListener(this));
        } else {
            buttonOk.setOnClickListener(new AddFoodClickListener(this));
        }
        this.dialog = new AlertDialog.Builder(this.activity).setView(dialogView).create();
    }
}
