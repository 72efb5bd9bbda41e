/*
 * Receives the result of a bill-item cancellation task and moves it to the UI thread, where
 * CancelBillResultRunnable reports the outcome for the owning UnpaidBillFragment.
 */
package com.brinotro.diandianmenu.ui;

import android.content.Context;

import com.brinotro.diandianmenu.task.ErrorHandler;
import com.brinotro.diandianmenu.task.TaskType;

final class CancelBillCallback extends ErrorHandler {
	final UnpaidBillFragment fragment;

	public CancelBillCallback(UnpaidBillFragment billFragment,
			Context context) {
		super(context);
		this.fragment = billFragment;
	}

	@Override
	protected final void onResult(
			TaskType operation, Object data) {
		fragment.activity.runOnUiThread(new CancelBillResultRunnable(this,
				operation, data));
	}
}
