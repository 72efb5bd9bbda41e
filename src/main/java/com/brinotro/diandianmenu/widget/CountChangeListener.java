/*
 * Single-method callback. The amount is a double, so fractional amounts can be passed.
 */
package com.brinotro.diandianmenu.widget;

/**
 * Told the new amount each time a NumberView's minus or plus button changes it.
 */
public interface CountChangeListener {
    void onCountChanged(double count);
}
