/*
 * Attribute arrays for the NumberView and roundedimageview custom views, with constants giving
 * each attribute's position in its array. For example, NumberView_textColor is 1 because textColor
 * is the array's second entry.
 */
package com.brinotro.diandianmenu;

public final class StyleableIds {
    public static final int[] NumberView = new int[] {com.brinotro.diandianmenu.R.attr.textSize, com.brinotro.diandianmenu.R.attr.textColor};
    public static final int NumberView_textSize = 0;
    public static final int NumberView_textColor = 1;
    public static final int[] roundedimageview = new int[] {com.brinotro.diandianmenu.R.attr.border_thickness, com.brinotro.diandianmenu.R.attr.border_inside_color, com.brinotro.diandianmenu.R.attr.border_outside_color};
    public static final int roundedimageview_border_thickness = 0;
    public static final int roundedimageview_border_inside_color = 1;
    public static final int roundedimageview_border_outside_color = 2;
}
