/*
 * Lists the items of an unpaid bill, one row per BillItem, and reuses rows through an
 * UnpaidBillViewHolder stored as the view tag. Each row shows the name, the price to one decimal,
 * a status label chosen from the state value, the amount, an optional remark and one line summing
 * up all garnishes. Canceled items have their title, price and count struck through. The
 * constructor keeps the list it is given rather than a copy, so changes to that list show after
 * notifyDataSetChanged.
 */
package com.brinotro.diandianmenu.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinotro.diandian.model.BillItem;
import com.brinotro.diandian.model.Garnish;
import com.brinotro.diandianmenu.R;

import java.util.List;
import java.util.Locale;

final class UnpaidBillAdapter extends BaseAdapter {
    final UnpaidBillFragment fragment;

    /**
     * Backing list of BillItem objects, read by getCount, getItem and getView.
     */
    private List items;

    private LayoutInflater inflater;

    public UnpaidBillAdapter(UnpaidBillFragment fragment, List items, Context context) {
        super();

        this.fragment = fragment;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids do not stay fixed when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BillItem billItem = (BillItem) items.get(position);
        UnpaidBillViewHolder viewHolder;
        // A row is inflated only when there is none to recycle; its child views are looked up once
        // and cached in the holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.unpaid_billitem_list_item,
                    parent, false);

            viewHolder = new UnpaidBillViewHolder(this);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.price = (TextView) convertView.findViewById(R.id.price);
            viewHolder.status = (TextView) convertView.findViewById(R.id.status);
            viewHolder.count = (TextView) convertView.findViewById(R.id.count);
            viewHolder.remark = (TextView) convertView.findViewById(R.id.txt_remark);
            viewHolder.garnishLayout = (LinearLayout) convertView
                    .findViewById(R.id.items_linear);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (UnpaidBillViewHolder) convertView.getTag();
        }
        // Every field below is set on each call, including hiding unused ones, because a recycled
        // row still shows the previous item's values.
        viewHolder.title.setText(billItem.getName());
        viewHolder.price.setText(String.format("%.1f", billItem.getPrice()));

        String status;
        // State values 0 to 5 map to six labels; any other value shows the same label as 0.
        switch (billItem.getStateValue()) {
        case 0:
            status = "待处理";
            break;
        case 1:
            status = "已确认";
            break;
        case 2:
            status = "正在制作";
            break;
        case 3:
            status = "制作完成";
            break;
        case 4:
            status = "已上菜";
            break;
        case 5:
            status = "已取消";
            break;
        default:
            status = "待处理";
            break;
        }
        viewHolder.status.setText(status);
        viewHolder.count.setText(String.valueOf(billItem.getAmount()));

        String note = billItem.getRemark();
        // A null or empty remark hides the remark view. The text is also cleared so a recycled row
        // keeps no old remark.
        if (note != null && !"".equals(note)) {
            viewHolder.remark.setVisibility(View.VISIBLE);
            viewHolder.remark.setText(billItem.getRemark());
        } else {
            viewHolder.remark.setVisibility(View.GONE);
            viewHolder.remark.setText("");
        }

        // Cleared first so garnish views do not pile up when a row is reused.
        viewHolder.garnishLayout.removeAllViews();
        if (billItem.getGarnishes() != null && billItem.getGarnishes().size() > 0) {
            // All garnishes go into one inflated text view, each as name(price) x amount. For
            // example, a garnish priced 2 with amount 3 shows as "name(2.0) x 3". Locale.CHINA
            // keeps the decimal separator from following the device locale.
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.unpaid_billitem_garnish_list_item, parent, false);
            TextView tv = (TextView) view.findViewById(R.id.txt_garnish);

            StringBuffer sb = new StringBuffer();
            for (Garnish item : billItem.getGarnishes()) {
                sb.append(String.format(Locale.CHINA, "%s(%.1f) x %.0f   ",
                        item.getName(), item.getPrice(), item.getAmount()));
            }
            tv.setText(sb.toString());

            viewHolder.garnishLayout.addView(view);
            viewHolder.garnishLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.garnishLayout.setVisibility(View.GONE);
        }

        // state 5 means the item was canceled
        boolean isCanceled = billItem.getStateValue() == 5;
        // The flag is set either way because the Paint belongs to a view that may be recycled, and
        // it would otherwise keep the old setting.
        viewHolder.title.getPaint().setStrikeThruText(isCanceled);
        viewHolder.price.getPaint().setStrikeThruText(isCanceled);
        viewHolder.count.getPaint().setStrikeThruText(isCanceled);

        return convertView;
    }

}
