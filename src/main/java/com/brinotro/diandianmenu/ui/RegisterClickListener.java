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

/**
 * Checks that a device name was entered, then submits the device info. RegisterCallback handles
 * the result.
 */
final class RegisterClickListener
        implements DialogInterface.OnClickListener
{
    final LoginActivity owner;
    private final EditText input;
    private final Context context;
    private final Device account;

    RegisterClickListener(LoginActivity paramLoginActivity, EditText paramEditText, Context paramContext, Device paramDevice)
    {
        this.owner = paramLoginActivity;
        this.input = paramEditText;
        this.context = paramContext;
        this.account = paramDevice;
    }

    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        String str = this.input.getText().toString();
        View localView = null;
        boolean bool;
        if (TextUtils.isEmpty(str))
        {
            EditText localEditText = this.input;
            String str2 = this.owner.getString(R.string.error_field_required);
            localEditText.setError(str2);
            localView = this.input;
            bool = true;
        }
        else
        {
            bool = false;
        }
        // An empty name marks the field, moves focus to it and keeps the dialog open.
        if (bool)
        {
            localView.requestFocus();
            DialogUtil.setAutoDismiss(this.owner.dialog, false);
            return;
        }
        // RegisterCallback re-enables closing the device dialog once submission succeeds.
        DeviceTask localDeviceTask = new DeviceTask(this.context, new RegisterCallback(this.owner, this.context));
        // The name must be set before submitInfo sends the account.
        this.account.setName(str);
        localDeviceTask.submitInfo(this.account);
    }
}
