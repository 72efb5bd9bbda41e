package com.brinotro.diandianmenu.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.brinotro.archive.DialogUtil;

/**
 * "取消" of the admin password dialogs: lets the dialog close again after a wrong password kept it
 * open.
 */
final class DialogCancelListener implements DialogInterface.OnClickListener {

    DialogCancelListener(Context context) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DialogUtil.setAutoDismiss(dialog, true);
    }
}
