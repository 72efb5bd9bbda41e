/*
 * Starts a login attempt when the keyboard's Done action fires in the login form.
 */
package com.brinotro.diandianmenu.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class LoginEditorActionListener
        implements TextView.OnEditorActionListener
{
    final LoginActivity activity;

    LoginEditorActionListener(LoginActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event)
    {
        // Returning true marks the action as consumed; any other action returns false and is left
        // to the default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            this.activity.attemptLogin();
            return true;
        }
        return false;
    }
}
