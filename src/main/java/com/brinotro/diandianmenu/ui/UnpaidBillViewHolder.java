/*
 * Caches the child views of one unpaid-bill row, so getView looks them up once per inflated row
 * rather than on every bind.
 */
package com.brinotro.diandianmenu.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

final class UnpaidBillViewHolder {
    final UnpaidBillAdapter adapter;

    TextView title;

    TextView price;

    TextView status;

    TextView count;

    TextView remark;

    LinearLayout garnishLayout;

    UnpaidBillViewHolder(UnpaidBillAdapter adapter) {
        super();

        this.adapter = adapter;
    }

}
