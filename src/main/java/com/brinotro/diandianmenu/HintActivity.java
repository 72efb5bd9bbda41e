/*
 * Shows the text from the HintText extra as a toast, finishes every activity tracked by
 * ActivityStack, then closes itself without setting a layout.
 */
package com.brinotro.diandianmenu;

import android.app.Activity;
import android.os.Bundle;

import com.brinotro.archive.ToastUtil;

public class HintActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToastUtil.showToast(this, getIntent().getStringExtra("HintText"));
        ActivityStack.getInstance().finishAll();
        finish();
    }
}
