// Stand-in for the office app's service API (cn.wps.moffice), an AIDL interface of a vendor app that
// is not installed here. Binding to the office app fails, so the SDK takes its not-ready path and
// nothing calls these at run time; only the members the project calls are declared.
package cn.wps.moffice.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import cn.wps.moffice.service.doc.Document;
import cn.wps.moffice.service.doc.Documents;
import cn.wps.moffice.service.presentation.Presentation;
import cn.wps.moffice.service.presentation.Presentations;
import cn.wps.moffice.service.spreadsheet.Workbook;
import cn.wps.moffice.service.spreadsheet.Workbooks;

public interface OfficeService extends IInterface {

	Document getActiveDocument() throws RemoteException;

	Documents getDocuments() throws RemoteException;

	Workbooks getWorkbooks() throws RemoteException;

	Presentations getPresentations() throws RemoteException;

	Document newDocument(String path, Intent intent) throws RemoteException;

	Document openWordDocument(String path, String password, Intent intent) throws RemoteException;

	Presentation newPresentation(String path, Intent intent) throws RemoteException;

	Presentation openPresentation(String path, String password, Intent intent) throws RemoteException;

	Workbook newWorkbook(String path, Intent intent) throws RemoteException;

	/**
	 * Lacks onTransact, so binder calls never reach these methods, unlike an AIDL-generated Stub.
	 */
	abstract class Stub extends Binder implements OfficeService {
		private static final String DESCRIPTOR = "cn.wps.moffice.service.OfficeService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The service when it lives in this process; null for a remote binder, since the office
		 * app's remote side (its proxy) is not part of this stand-in.
		 */
		public static OfficeService asInterface(IBinder obj) {
			if (obj == null) return null;
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			// The generated AIDL asInterface would wrap a remote binder in a Proxy instead of
			// giving null.
			return local instanceof OfficeService ? (OfficeService) local : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
