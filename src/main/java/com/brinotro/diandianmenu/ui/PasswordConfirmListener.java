package com.brinotro.diandianmenu.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.brinotro.archive.DialogUtil;

/**
 * Saves the admin password entered in the dialog and marks the session logged in.
 */
final class PasswordConfirmListener
        implements DialogInterface.OnClickListener
{
    final LoginActivity owner;
    private final EditText input;

    PasswordConfirmListener(LoginActivity paramLoginActivity, EditText paramEditText)
    {
        this.owner = paramLoginActivity;
        this.input = paramEditText;
    }

    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        // Keep the dialog open until the input is valid
        DialogUtil.setAutoDismiss(paramDialogInterface, false);
        String str = this.input.getText().toString();
        if (TextUtils.isEmpty(str))
        {
            this.input.setError("不能为空");
            this.input.requestFocus();
            return;
        }
        this.owner.dataStore.putDeviceInfo("adminPassword", str);
        // Closing is re-enabled only after a non-empty password is saved. Empty input leaves the
        // dialog open with an error.
        DialogUtil.setAutoDismiss(paramDialogInterface, true);
        this.owner.dataStore.putDeviceInfo("isLogin", "true");
        this.owner.startFoodMenu();
    }
}
