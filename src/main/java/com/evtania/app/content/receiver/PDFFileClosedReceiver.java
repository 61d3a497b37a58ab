package com.evtania.app.content.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Pdf file closed receiver, use this to handle some work after
 * a doc file has been closed.
 */

public class PDFFileClosedReceiver extends BroadcastReceiver {

	/**
	 * The action this receiver is meant for. onReceive does nothing, so receiving it has no
	 * effect.
	 */
	public final static String INTENT = "com.evtania.app.broadcast.AfterPDFFileClosed";

	@Override
	public void onReceive(Context context, Intent intent) {
		// nothing need to do here.
	}
}
