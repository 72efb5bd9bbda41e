/*
 * Puts the table switch behind the admin password, reusing
 * PasswordSettingsListener.checkAdminPassword. After a match it may store the remember choice in
 * LoginChecker, then opens SwitchTableActivity for a result, which FoodMenuActivity reads back.
 */
package com.brinotro.diandianmenu.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brinotro.diandianmenu.settings.LoginChecker;

/**
 * Opens the table list when the stored admin password is entered, and with "记住密码" checked no
 * longer asks for it; a wrong password keeps the dialog open with an error.
 */
final class PasswordSwitchTableListener implements DialogInterface.OnClickListener {
    final FoodMenuActivity activity;
    private final EditText passwordInput;
    private final LoginChecker checker;
    private final CheckBox rememberBox;

    PasswordSwitchTableListener(FoodMenuActivity activity, EditText passwordInput, LoginChecker checker,
            CheckBox rememberBox) {
        this.activity = activity;
        this.passwordInput = passwordInput;
        this.checker = checker;
        this.rememberBox = rememberBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (PasswordSettingsListener.checkAdminPassword(activity, passwordInput, dialog)) {
            // Only a correct password can store the choice. An unchecked box leaves any earlier
            // setting as it was rather than turning it off.
            if (rememberBox.isChecked()) {
                checker.setSwitchTableWithoutValidate(true);
            }
            // Same request code as promptSwitchTable, matched in onActivityResult.
            activity.startActivityForResult(new Intent(activity, SwitchTableActivity.class), 1002);
        }
    }
}
