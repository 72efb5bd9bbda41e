/*
 * Shows a contact page in a full-screen WebView built in code, with a spinner dialog shown while
 * it loads and ContactWebViewClient attached to the view. The activity registers itself with
 * ActivityStack in onCreate and leaves it in onDestroy, where it also dismisses the spinner and
 * destroys the WebView. The action-bar home button closes the screen.
 */
package com.brinotro.diandianmenu.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brinotro.diandianmenu.ActivityStack;

/**
 * 联系我们
 * 
 */
public class ContactUsActivity extends Activity {

	private WebView webView;

	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().pushActivity(this);

		getActionBar().setHomeButtonEnabled(true);

		webView = new WebView(this);
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(webView);
		// 正在加载
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载...");
		progressDialog.show();

		// The client is set before loadUrl so that it already handles this first load.
		webView.setWebViewClient(new ContactWebViewClient(this));

		String contact = "http://api.restaurant.example:300/contactUs";
		webView.loadUrl(contact);
	}

	@Override
	protected void onDestroy() {
		ActivityStack.getInstance().removeActivity(this);
		// Left before the page finished loading: the spinner would outlive this screen.
		progressDialog.dismiss();
		webView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
