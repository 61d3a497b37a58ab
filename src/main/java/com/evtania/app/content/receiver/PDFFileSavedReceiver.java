package com.evtania.app.content.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Pdf file saved receiver, use this receiver to handle some work after
 * a doc file has been saved.
 *
 */

public class PDFFileSavedReceiver extends BroadcastReceiver {
	
	/**
	 * The action this receiver is meant for. onReceive does nothing, so receiving it has no
	 * effect.
	 */
	public final static String INTENT = "com.evtania.app.broadcast.AfterPDFFileSaved" ;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// nothing need to do here.
	}
}
