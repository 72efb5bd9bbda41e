/*
 * Button handler that does nothing, used for the close button of the unregistered-restaurant
 * notice; the alert dialog still closes itself.
 */
package com.brinotro.diandianmenu.ui;

import android.content.DialogInterface;

final class NoOpClickListener
        implements DialogInterface.OnClickListener
{
    final LoginCallback owner;

    NoOpClickListener(LoginCallback owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    }
}
