// Stand-in for the Sangfor SSL-VPN client SDK (com.sangfor.ssl), a vendor SDK: the callbacks the
// VPN client makes to the app.
package com.sangfor.ssl;

public interface IVpnDelegate {
	void vpnCallback(int vpnResult, int authType);

	void reloginCallback(int status, int result);

	void vpnRndCodeCallback(byte[] data);
}
