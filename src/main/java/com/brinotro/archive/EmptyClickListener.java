/*
 * Dialog click listener that ignores every click, whichever button was pressed.
 */
package com.brinotro.archive;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// DO NOTHING!
	}

}
