// Stand-in for the office app's service API (cn.wps.moffice), an AIDL interface of a vendor app that
// is not installed here. Binding to the office app fails, so the SDK takes its not-ready path and
// nothing calls these at run time; only the members the project calls are declared.
package cn.wps.moffice.service.doc;

import android.os.IInterface;
import android.os.RemoteException;

public interface Document extends IInterface {
	void toggleInkFinger() throws RemoteException;

	void toggleToPen() throws RemoteException;

	Bookmarks getBookmarks() throws RemoteException;

	void enterReviseMode() throws RemoteException;

	void exitReviseMode() throws RemoteException;

	void acceptAllRevisions() throws RemoteException;

	void denyAllRevision() throws RemoteException;

	void protect(String password, int type, boolean noReset) throws RemoteException;

	void unprotect(String password) throws RemoteException;

	int getPageCount() throws RemoteException;

	int getCurrentPageNum(int type) throws RemoteException;

	Selection getSelection() throws RemoteException;

	boolean saveAs(String fileName, SaveFormat format, String readPassword, String writePassword) throws RemoteException;

	Page getPage(int index) throws RemoteException;
}
