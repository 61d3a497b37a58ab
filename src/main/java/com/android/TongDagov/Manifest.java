package com.android.TongDagov;

public final class Manifest {
	/**
	 * Custom permission names kept as string constants for use in code.
	 */
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.android.TongDagov.permission.JPUSH_MESSAGE";
		public static final String MIPUSH_RECEIVE  = "com.evtania.office.app.permission.MIPUSH_RECEIVE";
	}

}
