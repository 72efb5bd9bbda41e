/*
 * Takes the OrderTask result and runs its handling on the UI thread through OrderResultTask,
 * passing the task type and result on unchanged.
 */
package com.brinotro.diandianmenu.ui;

import android.content.Context;

import com.brinotro.diandianmenu.task.ErrorHandler;
import com.brinotro.diandianmenu.task.TaskType;

final class OrderSubmitCallback extends ErrorHandler {
    final ChoseFoodFragment fragment;

    OrderSubmitCallback(ChoseFoodFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    protected final void onResult(TaskType taskType, Object result) {
        fragment.getActivity().runOnUiThread(new OrderResultTask(this, taskType, result));
    }

}
