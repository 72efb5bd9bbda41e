package com.brinotro.diandianmenu.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the site in a browser from the unregistered-restaurant alert.
 */
final class OpenWebsiteListener
        implements DialogInterface.OnClickListener
{
    final LoginCallback owner;

    OpenWebsiteListener(LoginCallback paramLoginCallback)
    {
        this.owner = paramLoginCallback;
    }

    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        Uri localUri = Uri.parse("http://www.menu-site.example/");
        // ACTION_VIEW lets the system choose the app that opens the link.
        Intent localIntent = new Intent("android.intent.action.VIEW", localUri);
        this.owner.activity.startActivity(localIntent);
    }
}
