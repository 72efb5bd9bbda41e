package com.brinotro.diandianmenu.ui;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Submits the login form from the keyboard's action key.
 */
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
        // 6 is the IME "done" action
        if (actionId == 6)
        {
            this.activity.attemptLogin();
            // Returning true consumes the action. Other actions fall through to default handling.
            return true;
        }
        return false;
    }
}
