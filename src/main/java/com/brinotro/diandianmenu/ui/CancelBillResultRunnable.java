/*
 * Runs on the UI thread to report the outcome of a cancellation task, chosen by the integer status
 * the task returns.
 */
package com.brinotro.diandianmenu.ui;

import com.brinotro.archive.ToastUtil;
import com.brinotro.diandianmenu.task.TaskType;

final class CancelBillResultRunnable implements Runnable {
	final CancelBillCallback listener;
	private final TaskType type;
	private final Object data;

	CancelBillResultRunnable(CancelBillCallback listener,
			TaskType operation, Object result) {
		this.listener = listener;
		this.type = operation;
		this.data = result;
	}

	@Override
	public final void run() {
		// Results of any task type other than DELETE are ignored, and a null result shows no
		// message.
		if (TaskType.DELETE == this.type) {
			if (this.data == null) {
				return;
			}
			
			// Status 0 shows success and refreshes the bills so the item disappears; 1 reports the
			// dish as already made; any other value reports a network or kitchen-device failure.
			switch ((Integer)data) {
			case 0:
				ToastUtil.showToast(this.listener.fragment.getActivity(),
						"菜品取消成功");
				this.listener.fragment.activity.refreshBills();
				break;
			case 1:
				ToastUtil.showToast(this.listener.fragment.getActivity(),
						"菜品已制作，无法撤销");
				break;
			default:
				ToastUtil.showToast(
						this.listener.fragment.getActivity(),
						"菜品取消失败，请检查网络是否连接或厨房设备是否开启");
				break;
			}
		}
	}
}
