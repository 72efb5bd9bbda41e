/*
 * A counter row: a minus button, an amount and a plus button, built in code and styled from the
 * NumberView attributes. Presses go through onClick, which works out the new amount, shows it
 * through setAmount and only then reports it to the listener. setAmount alone changes the display
 * without any report, so callers can load a stored amount without causing a change event.
 */
package com.brinotro.diandianmenu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinotro.diandianmenu.StyleableIds;

import java.text.DecimalFormat;

/**
 * An amount between a minus and a plus button. Each press changes it by 1, never below 0, and
 * reports the new amount to the listener; 0 means the row is to be removed.
 */
public class NumberView extends LinearLayout implements View.OnClickListener {
    /**
     * Kept as a field so onClick can tell the minus press apart; every other clicked view is
     * treated as plus.
     */
    private final Button minusButton;
    private final TextView amountView;
    /**
     * The last amount shown; onClick works from this value, not from the text on screen.
     */
    private double amount;
    private CountChangeListener listener;

    public NumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        minusButton = new Button(context);
        minusButton.setText("-");
        minusButton.setOnClickListener(this);
        amountView = new TextView(context);
        amountView.setGravity(Gravity.CENTER);
        Button plusButton = new Button(context);
        plusButton.setText("+");
        plusButton.setOnClickListener(this);

        // The text size and colour come from the layout's attributes, and the TypedArray is
        // recycled right after they are read.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.NumberView);
        if (a.hasValue(StyleableIds.NumberView_textSize)) {
            // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid
            // scaling it twice; with no attribute the TextView keeps its default size.
            amountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(StyleableIds.NumberView_textSize, 0));
        }
        amountView.setTextColor(a.getColor(StyleableIds.NumberView_textColor, amountView.getCurrentTextColor()));
        a.recycle();

        addView(minusButton);
        addView(amountView);
        addView(plusButton);
        // Starts the display at "0" without calling any listener, because none can be set yet.
        setAmount(0);
    }

    /**
     * Shows the amount without telling the listener; weighed dishes keep their fraction.
     */
    public void setAmount(double amount) {
        this.amount = amount;
        // The pattern drops trailing zeros and keeps at most two decimals, so 2.0 shows "2", 0.5
        // shows "0.5" and 1.333 shows "1.33".
        amountView.setText(new DecimalFormat("0.##").format(amount));
    }

    public void setOnCountChangeListener(CountChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Minus is clamped at 0, so 0.5 goes to 0, not to -0.5; plus has no upper bound.
        double newAmount = v == minusButton ? Math.max(0, amount - 1) : amount + 1;
        // Minus at 0 gives 0 again, so the screen is left alone and the listener is not called
        // with a second 0.
        if (newAmount != amount) {
            setAmount(newAmount);
            if (listener != null) {
                listener.onCountChanged(newAmount);
            }
        }
    }
}
