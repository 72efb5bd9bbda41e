/*
 * Exposes LocalStore through a final class whose constructor just passes the context on.
 */
package com.brinotro.diandian.dao;

import android.content.Context;

public final class AppDatabaseHelper extends LocalStore {

	public AppDatabaseHelper(Context context) {
		super(context);
	}
}
