/*
 * Applies the result of a table-change update to UnpaidBillsActivity. A true Boolean result makes
 * the pending table current, closes the progress display, reloads the list and shows a
 * confirmation toast; any other result closes the progress display and shows a failure toast.
 */
package com.brinotro.diandianmenu.ui;

import android.content.Context;

import com.brinotro.archive.ToastUtil;
import com.brinotro.diandianmenu.task.ErrorHandler;
import com.brinotro.diandianmenu.task.TaskType;

final class ChangeTableCallback extends ErrorHandler {
    final UnpaidBillsActivity activity;

    public ChangeTableCallback(UnpaidBillsActivity activity, Context context) {
        super(context);

        this.activity = activity;
    }

    @Override
    protected void onResult(TaskType taskType, Object result) {
        if (TaskType.UPDATE == taskType) {
            // Anything that is not a Boolean, null included, counts as failure.
            boolean success = (result == null || !(result instanceof Boolean)) ? false
                    : ((Boolean) result).booleanValue();

            if (success) {
                // pendingTable is copied only after a successful result, so a failed change keeps
                // the old table.
                activity.currentTable = activity.pendingTable;
                activity.dismissProgress();
                activity.refreshList();
                ToastUtil.showToast(activity, "已更换餐桌");
            } else {
                activity.dismissProgress();
                ToastUtil.showToast(activity, "更换餐桌操作失败，请检查网络是否连接或厨房设备是否开启");
            }
        }
    }
}
