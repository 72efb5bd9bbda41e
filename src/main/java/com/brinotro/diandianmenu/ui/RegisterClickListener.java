/*
 * Handles the confirm button of the device-name dialog. An empty name keeps the dialog open with
 * an error on the field. Otherwise the name is written into the device and submitted through
 * DeviceTask, whose result arrives at RegisterCallback.
 */
package com.brinotro.diandianmenu.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.brinotro.archive.DialogUtil;
import com.brinotro.diandianmenu.R;
import com.brinotro.diandian.model.Device;
import com.brinotro.diandianmenu.task.DeviceTask;

final class RegisterClickListener
        implements DialogInterface.OnClickListener
{
    final LoginActivity owner;
    private final EditText input;
    private final Context context;
    private final Device account;

    RegisterClickListener(LoginActivity owner, EditText input, Context context, Device account)
    {
        this.owner = owner;
        this.input = input;
        this.context = context;
        this.account = account;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        String name = this.input.getText().toString();
        View focusView = null;
        boolean cancel;
        if (TextUtils.isEmpty(name))
        {
            this.input.setError(this.owner.getString(R.string.error_field_required));
            focusView = this.input;
            cancel = true;
        }
        else
        {
            cancel = false;
        }
        if (cancel)
        {
            focusView.requestFocus();
            // Turned off so this click does not close the dialog; RegisterCallback turns it back
            // on after a successful submit.
            DialogUtil.setAutoDismiss(this.owner.dialog, false);
            return;
        }
        DeviceTask deviceTask = new DeviceTask(this.context, new RegisterCallback(this.owner, this.context));
        // Sets the name on the passed device object itself, so the caller's instance changes too.
        this.account.setName(name);
        deviceTask.submitInfo(this.account);
    }
}
