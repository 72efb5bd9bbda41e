/*
 * Confirms the admin password dialog. An empty entry is rejected with an error on the field and
 * the dialog stays open; otherwise the password and a logged-in flag are stored and the food menu
 * starts.
 */
package com.brinotro.diandianmenu.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.brinotro.archive.DialogUtil;

final class PasswordConfirmListener
        implements DialogInterface.OnClickListener
{
    final LoginActivity owner;
    private final EditText input;

    PasswordConfirmListener(LoginActivity owner, EditText input)
    {
        this.owner = owner;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Keep the dialog open until the input is valid
        DialogUtil.setAutoDismiss(dialog, false);
        String password = this.input.getText().toString();
        if (TextUtils.isEmpty(password))
        {
            this.input.setError("不能为空");
            this.input.requestFocus();
            return;
        }
        this.owner.dataStore.putDeviceInfo("adminPassword", password);
        // Auto-dismiss is turned back on only after the input has passed, so the dialog closes
        // only for a valid entry.
        DialogUtil.setAutoDismiss(dialog, true);
        this.owner.dataStore.putDeviceInfo("isLogin", "true");
        this.owner.startFoodMenu();
    }
}
