/*
 * Base AsyncTask for the app's tasks, pairing a background job with a cancelable spinner dialog
 * and an ErrorHandler callback. The two-argument constructor builds the dialog, which onPreExecute
 * shows and onPostExecute or onCancelled dismisses. Cancelling the dialog or pressing Back cancels
 * the task with interruption. The three-argument constructor sets a mode but creates no dialog, so
 * every dialog step is skipped.
 */
package com.brinotro.diandianmenu.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;

public class ProgressTask extends AsyncTask<Object, Object, Object> implements
		DialogInterface.OnCancelListener, DialogInterface.OnKeyListener {
	protected TaskType mode = TaskType.NONE;
	protected ProgressDialog progressDialog = null;
	protected Context context;
	protected ErrorHandler callback;

	public ProgressTask(Context context, TaskType mode, ErrorHandler callback) {
		this.context = context;
		this.mode = mode;
		this.callback = callback;
	}

	/**
	 * Leaves mode at NONE; subclasses set it before calling execute.
	 */
	public ProgressTask(Context context, ErrorHandler callback) {
		this.context = context;

		progressDialog = new ProgressDialog(this.context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(this);
		progressDialog.setOnKeyListener(this);
		
		this.callback = callback;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return null;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// After cancel, AsyncTask runs onCancelled instead of onPostExecute, so the callback
		// receives nothing.
		this.cancel(true);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			this.cancel(true);
			dialog.dismiss();
		}
		// Returning false lets the dialog process the key as well.
		return false;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onPreExecute() {
		if (progressDialog != null) {
			progressDialog.show();
		}
		super.onPreExecute();
	}
}
