/*
 * Opens a fixed website through a view intent when the positive button of LoginCallback's notice
 * is tapped; the system chooses which app shows it.
 */
package com.brinotro.diandianmenu.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenWebsiteListener
        implements DialogInterface.OnClickListener
{
    final LoginCallback owner;

    OpenWebsiteListener(LoginCallback owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        Uri uri = Uri.parse("http://www.menu-site.example/");
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        this.owner.activity.startActivity(intent);
    }
}
