// Stand-in for the office app's service API (cn.wps.moffice), an AIDL interface of a vendor app that
// is not installed here: the callbacks the office app makes into the host app (open, save, close
// a file; which actions and views are allowed). The SDK implements it through Stub; with no
// office app nothing calls it here.
package cn.wps.moffice.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface OfficeEventListener extends IInterface {

	int onOpenFile(String path, OfficeOutputStream output) throws RemoteException;

	int onSaveFile(OfficeInputStream input, String path) throws RemoteException;

	int onCloseFile() throws RemoteException;

	void onMenuAtion(String module, String itemId) throws RemoteException;

	String getMenuText(String module, String itemId) throws RemoteException;

	boolean isActionAllowed(String client, ActionType action) throws RemoteException;

	boolean isValidPackage(String packageName, String key) throws RemoteException;

	void setAllowChangeCallBack(AllowChangeCallBack callBack) throws RemoteException;

	boolean isViewForbidden(String client, ViewType viewType) throws RemoteException;

	boolean isViewInVisible(String client, ViewType viewType) throws RemoteException;

	int invoke(String action, String args) throws RemoteException;

	/**
	 * Lacks onTransact, so binder calls never reach these methods, unlike an AIDL-generated Stub.
	 */
	abstract class Stub extends Binder implements OfficeEventListener {
		private static final String DESCRIPTOR = "cn.wps.moffice.client.OfficeEventListener";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
