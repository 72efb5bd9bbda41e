/*
 * WebView client for the contact page that closes the activity's progress dialog when a page
 * finishes and intercepts every link. A link with the copy scheme puts its data query parameter on
 * the clipboard, and any other link goes to the system as a VIEW intent.
 */
package com.brinotro.diandianmenu.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brinotro.archive.ToastUtil;

final class ContactWebViewClient extends WebViewClient {
    final ContactUsActivity activity;

    ContactWebViewClient(ContactUsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        this.activity.progressDialog.dismiss();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri data = Uri.parse(url);
        if (data.getScheme().equalsIgnoreCase("copy")) {
            ClipboardManager cManager = (ClipboardManager) this.activity.getSystemService("clipboard");
            cManager.setPrimaryClip(ClipData.newPlainText(null, data.getQueryParameter("data")));
            ToastUtil.showToast(this.activity, "已复制到剪贴板");
        } else {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(data);
            this.activity.startActivity(intent);
        }
        // Returning true means the WebView never loads a link itself.
        return true;
    }
}
