/*
 * Sends bill operations to a peer found by the application's P2P service, on a background thread
 * behind a progress dialog. Each public method sets the dialog text and the mode and calls execute
 * with positional arguments. doRequest switches on the mode, builds a BillClient over the local
 * database session and the peer, connects, makes one call and closes the connection in a finally
 * block. The result stays -1 when no peer is found or the connection fails, except that UPDATE
 * reports false on a failed connection. onPostExecute passes the result or the exception to the
 * ErrorHandler.
 */
package com.brinotro.diandianmenu.task;

import android.content.Context;

import com.brinotro.diandian.bll.P2PServiceInterface;
import com.brinotro.diandian.bll.Peer;
import com.brinotro.diandian.bll.bills.BillClient;
import com.brinotro.diandian.dao.AppDatabaseHelper;
import com.brinotro.diandian.model.OrderRecord;
import com.brinotro.diandianmenu.MyApp;

import java.util.List;

public final class OrderTask extends ProgressTask {
	public OrderTask(Context context, ErrorHandler callback) {
		super(context, callback);
	}

	private TaskResult doRequest(Object... params) {
		TaskResult result = new TaskResult();
		result.type = this.mode;
		result.result = -1;
		
		MyApp application = (MyApp) this.context.getApplicationContext();
		
		P2PServiceInterface p2pService = application.getP2PService();
		
		AppDatabaseHelper session = application.getSession();
		
		try {
			switch (this.mode) {
			// cancelOrder fills params[0..5] with false, bill id, payer, cash, remark and null,
			// matching these casts.
			case DELETE:
				Peer peer = p2pService.getPeer();
				if (peer != null) {
					BillClient billClient = new BillClient(session, peer);
					if (billClient.connect()) {
						try {
							result.result = billClient.reportTransaction(
									(Boolean) params[0], (String) params[1], (String) params[2], 
									(Double) params[3], (String) params[4], (String) params[5]);
						} finally {
							// Runs even when the call throws; that exception then reaches the
							// outer catch.
							billClient.connection.close();
						}
					}
				}
				break;
			// submitData passes null for params[3] and params[4] and 0 for params[5] and
			// params[6], so only the device, user name, phone and item list carry values.
			case SUBMIT:
				Peer peer2 = p2pService.getPeer();
				if (peer2 != null) {
					BillClient billClient = new BillClient(session, peer2);
					if (billClient.connect()) {
						try {
							result.result = billClient.createOrder(
									(String) params[0], (String) params[1],
									(String) params[2], (String) params[3],
									(String) params[4], (Integer) params[5],
									(Integer) params[6], (List) params[7]);
						} finally {
							billClient.connection.close();
						}
					}
				}
				break;
			// addData passes table id, lock token, token and items in that order.
			case ADD:
				Peer peer3 = p2pService.getPeer();
				if (peer3 != null) {
					BillClient billClient = new BillClient(session, peer3);
					if (billClient.connect()) {
						try {
							result.result = billClient.submitOrder((String) params[0],
									(String) params[1], (String) params[2],
									(List) params[3]);
						} finally {
							billClient.connection.close();
						}
					}
				}
				break;
			// Takes the table id and lock token from updateData; a missing peer still leaves -1
			// rather than false.
			case UPDATE:
				Peer peer4 = p2pService.getPeer();
				if (peer4 != null) {
					BillClient billClient = new BillClient(session, peer4);
					if (billClient.connect()) {
						try {
							result.result = billClient.queryBill((String) params[0],
									(String) params[1]);
						} finally {
							billClient.connection.close();
						}
					} else {
						result.result = false;
					}
				}
				break;
			// Expects OrderRecord, String, Double, Integer, Double, Double; a number passed as 5
			// instead of 5.0 boxes to Integer and the Double cast throws.
			case CHECK_OUT:
				Peer peer6 = p2pService.getPeer();
				if (peer6 != null) {
					BillClient billClient = new BillClient(session, peer6);
					if (billClient.connect()) {
						try {
							result.result = billClient.payBill((OrderRecord) params[0],
									(String) params[1], (Double) params[2],
									(Integer) params[3], (Double) params[4],
									(Double) params[5]);
						} finally {
							billClient.connection.close();
						}
					}
				}
				break;
			// Takes two strings from params[0] and params[1].
			case URGENT:
				Peer peer7 = p2pService.getPeer();
				if (peer7 != null) {
					BillClient billClient = new BillClient(session, peer7);
					if (billClient.connect()) {
						try {
							result.result = billClient.getBillStatus((String) params[0],
									(String) params[1]);
						} finally {
							billClient.connection.close();
						}
					}
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// Bad casts of params also end up here and are reported through handleError.
			result.exception = e;
		}
		return result;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return doRequest(params);
	}

	@Override
	protected final void onPostExecute(Object result) {
		TaskResult tr = (TaskResult) result;
		
		super.onPostExecute(tr);
		
		if (tr.exception != null) {
			this.callback.handleError(this.mode, tr.exception);
		} else {
			this.callback.onResult(this.mode, tr.result);
		}
	}
	
	public final void updateData(String tableId, String lockToken) {
		this.progressDialog.setMessage("正在更新数据……");
		this.mode = TaskType.UPDATE;
		this.execute(tableId, lockToken);
	}
	
	public final void cancelOrder(String billId, String payer, double cash, String remark) {
		this.progressDialog.setMessage("正在请求撤销……");
		this.mode = TaskType.DELETE;
		// cash autoboxes to Double, matching the cast for params[3].
		this.execute(false, billId, payer, cash, remark, null);
	}
	
	public final void submitData(String deviceId, String username, String phone, List items) {
		this.progressDialog.setMessage("正在提交数据……");
		this.mode = TaskType.SUBMIT;
		// The int literals box to Integer, matching the casts for params[5] and params[6].
		this.execute(deviceId, username, phone, null, null, 0, 0, items);
	}
	
	public final void addData(String tableId, String lockToken, String token, List items) {
		this.progressDialog.setMessage("正在提交数据……");
		this.mode = TaskType.ADD;
		this.execute(tableId, lockToken, token, items);
	}
}
