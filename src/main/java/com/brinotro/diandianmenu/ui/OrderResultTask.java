/*
 * Reports the outcome of an order operation on the fragment's screen. For SUBMIT, any String
 * payload counts as success: it finishes the order and shows a toast, and any other payload shows
 * the connection error dialog. For ADD, the payload is an Integer: 0 finishes the order, -1 shows
 * the error dialog, and 1 gives the fragment a new order id and reports that the bill is settled.
 */
package com.brinotro.diandianmenu.ui;

import com.brinotro.archive.DialogUtil;
import com.brinotro.archive.TimeUtil;
import com.brinotro.archive.ToastUtil;
import com.brinotro.diandianmenu.task.TaskType;

final class OrderResultTask implements Runnable {

    /**
     * 点菜操作类型
     */
    private final TaskType operation;
    /**
     * 返回数据
     */
    private final Object payload;

    final  OrderSubmitCallback host;

    OrderResultTask(OrderSubmitCallback host, TaskType operation, Object payload) {
        this.host = host;
        this.operation = operation;
        this.payload = payload;
    }

    @Override
    public void run() {
        if (TaskType.SUBMIT == operation) {
            if (payload instanceof String) {
                host.fragment.finishOrder();
                ToastUtil.showToast(host.fragment.getActivity(), "提交成功");
            } else {
                DialogUtil.createDialog("错误", "菜单提交失败，请确认已连接餐厅WiFi，并通知服务员启动厨房平板（以“后厨管理员”登录）", host.fragment.getActivity()).show();
            }
            return;
        }
        // Any other operation type is ignored.
        if (TaskType.ADD != operation) {
            return;
        }
        // An ADD code other than 0, -1 or 1 matches no case and does nothing.
        switch ((Integer) payload) {
            case 0:
                host.fragment.finishOrder();
                ToastUtil.showToast(host.fragment.getActivity(), "加菜成功");
                break;
            case -1:
                DialogUtil.createDialog("错误", "菜单提交失败，请确认已连接餐厅WiFi，并通知服务员启动厨房平板（以“后厨管理员”登录）", host.fragment.getActivity()).show();
                break;
            case 1:
                host.fragment.orderId = TimeUtil.generateId();
                DialogUtil.createDialog("提示", "已结账，不能添加", host.fragment.getActivity()).show();
        }
    }
}
