/*
 * Shows the items of one unpaid bill, chosen from UnpaidBillsActivity by the billIndex argument,
 * with a computed total below the list. A long press asks for confirmation. A confirmed cancel
 * goes through cancelBillItem to an OrderTask, whose result CancelBillCallback reports.
 */
package com.brinotro.diandianmenu.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.TextView;

import com.brinotro.archive.DialogUtil;
import com.brinotro.diandian.model.BillItem;
import com.brinotro.diandian.model.Device;
import com.brinotro.diandian.model.Garnish;
import com.brinotro.diandian.model.OrderRecord;
import com.brinotro.diandianmenu.MyApp;
import com.brinotro.diandianmenu.R;
import com.brinotro.diandianmenu.task.OrderTask;

import java.util.List;

public final class UnpaidBillFragment extends ListFragment implements OnItemLongClickListener{

	UnpaidBillsActivity activity;
	private TextView totalView;
	OrderRecord bill;
	private List<BillItem> bills;

	/**
	 * Sends the cancel request for one item, tagged with the current device's id from the session.
	 */
	static void cancelBillItem(UnpaidBillFragment fragment, String billId,
			String itemId, double amount) {
		Device device = ((MyApp) fragment.getActivity().getApplication())
				.getSession().getCurrentDevice();
		OrderTask task = new OrderTask(fragment.activity,
				new CancelBillCallback(fragment, fragment.activity));
		task.cancelOrder(billId, itemId, amount, device.getId());
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_unpaid_bill_list,
				container, false);
		totalView = (TextView) layout.findViewById(R.id.total);
		return layout;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (UnpaidBillsActivity) getActivity();
		
		getListView().setOnItemLongClickListener(this);
		
		Bundle arguments = getArguments();
		if (arguments != null) {
			int billIndex = arguments
					.getInt("billIndex");

			bill = activity.getBill(billIndex);
			if (bill != null) {
				bills = bill.getOrder().getItems();
				setListAdapter(new UnpaidBillAdapter(this, bills, activity));
			}
		}

		double total = 0.0;
		
		if (bills != null) {
			for (BillItem item : bills) {
				// Items in state 5 are left out of the total.
				if (item.getStateValue() == 5) {
					continue;
				}
				
				double garnishPrice = 0.0;
				for (Garnish garnish : item.getGarnishes()) {
					garnishPrice += garnish.getPrice() * garnish.getAmount();
				}

				// With an input amount, the garnish cost is added once; otherwise it is added per
				// unit. For example, price 10, amount 2 and garnishes worth 3 give 23 in the first
				// case and (10+3)*2 = 26 in the second.
				if (item.getIsInputAmount()) {
					double price = item.getPrice();
					total += price * item.getAmount() + garnishPrice;
				} else {
					double price = item.getPrice();
					price += garnishPrice;
					total += price * item.getAmount();
				}
			}
		}

		// The total is shown with one decimal place. Without a bill or items it shows 0.0.
		totalView.setText(String.format("合计：￥%.1f", total));
	}

	@Override
	public final boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		// This local bill is the clicked item. It hides the bill field, which cancelBillItem later
		// reads for the bill id.
		BillItem bill = bills.get(position);
		
		Dialog cancelConfirm = DialogUtil.createDialog(
				"提示", String.format("确定要取消“%s”吗？",
						bill.getName()), activity, new CancelBillListener(
						this, bill));
		cancelConfirm.show();
		
		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}
}
