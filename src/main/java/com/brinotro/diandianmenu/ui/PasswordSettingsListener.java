/*
 * Puts the settings screen behind the admin password. The dialog button calls checkAdminPassword,
 * which compares the input with the stored value and decides whether the dialog closes. Only a
 * match starts SettingsActivity. PasswordSwitchTableListener reuses the same check.
 */
package com.brinotro.diandianmenu.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.brinotro.archive.DialogUtil;

/**
 * Opens the settings when the stored admin password is entered; a wrong one keeps the dialog open
 * with an error.
 */
final class PasswordSettingsListener implements DialogInterface.OnClickListener {
    final FoodMenuActivity activity;
    private final EditText passwordInput;

    PasswordSettingsListener(FoodMenuActivity activity, EditText passwordInput) {
        this.activity = activity;
        this.passwordInput = passwordInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (checkAdminPassword(activity, passwordInput, dialog)) {
            activity.startActivity(new Intent(activity, SettingsActivity.class));
        }
    }

    /**
     * True when the input is the stored admin password; otherwise the input shows an error and the
     * dialog stays open.
     */
    static boolean checkAdminPassword(FoodMenuActivity activity, EditText input, DialogInterface dialog) {
        // The comparison is exact and case-sensitive. If getDeviceInfo returns null, equals is
        // false, so no input matches.
        boolean matches = input.getText().toString().equals(activity.dataStore.getDeviceInfo("adminPassword"));
        DialogUtil.setAutoDismiss(dialog, matches);
        if (!matches) {
            input.setError("密码错误");
            // Focus goes back to the field so the password can be retyped at once.
            input.requestFocus();
        }
        return matches;
    }
}
