// Stand-in for the office app's service API (cn.wps.moffice), an AIDL interface of a vendor app that
// is not installed here: the office app asks the host app's agent which clients it has. The SDK
// implements it through Stub; with no office app nothing calls it here.
package cn.wps.moffice.agent;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface OfficeServiceAgent extends IInterface {

	int getClients(String[] names, int[] versions) throws RemoteException;

	boolean isValidPackage(String packageName, String key) throws RemoteException;

	/**
	 * Lacks onTransact, so binder calls never reach these methods, unlike an AIDL-generated Stub.
	 */
	abstract class Stub extends Binder implements OfficeServiceAgent {
		private static final String DESCRIPTOR = "cn.wps.moffice.agent.OfficeServiceAgent";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
