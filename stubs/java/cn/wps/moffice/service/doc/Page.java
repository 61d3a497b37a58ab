// Stand-in for the office app's service API (cn.wps.moffice), an AIDL interface of a vendor app that
// is not installed here. Binding to the office app fails, so the SDK takes its not-ready path and
// nothing calls these at run time; only the members the project calls are declared.
package cn.wps.moffice.service.doc;

import android.os.IInterface;
import android.os.RemoteException;

public interface Page extends IInterface {
	boolean saveToImage(String path, PictureFormat format, int quality, int width, int height, int dpi, int colorMode) throws RemoteException;

	int getWidth() throws RemoteException;

	int getHeight() throws RemoteException;
}
