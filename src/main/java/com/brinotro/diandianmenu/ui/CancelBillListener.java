/*
 * Confirms a bill-item cancellation from a dialog. Only the positive button calls
 * UnpaidBillFragment.cancelBillItem, passing the fragment's bill id with this item's id and
 * amount; any other button does nothing.
 */
package com.brinotro.diandianmenu.ui;

import android.content.DialogInterface;

import com.brinotro.diandian.model.BillItem;

final class CancelBillListener implements DialogInterface.OnClickListener {
	final UnpaidBillFragment fragment;
	private final BillItem bill;

	CancelBillListener(UnpaidBillFragment billFragment, BillItem bill) {
		this.fragment = billFragment;
		this.bill = bill;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			UnpaidBillFragment.cancelBillItem(fragment, fragment.bill.getId(),
					bill.getItemId(), bill.getAmount());
			break;
		default:
			break;
		}
	}
}
