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

    LoginEditorActionListener(LoginActivity paramLoginActivity)
    {
        this.activity = paramLoginActivity;
    }

    @Override
    public final boolean onEditorAction(TextView paramTextView, int paramInt, KeyEvent paramKeyEvent)
    {
        // 6 is the IME "done" action
        if (paramInt == 6)
        {
            this.activity.attemptLogin();
            // Returning true consumes the action. Other actions fall through to default handling.
            return true;
        }
        return false;
    }
}
