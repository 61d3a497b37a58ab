// Stand-in for the Sangfor SSL-VPN client SDK (com.sangfor.ssl), a vendor SDK with no VPN here.
// Only the members the project calls. vpnInit reports "init success" (1) and vpnLogin reports
// "auth success" (2, auth type 17) through IVpnDelegate.vpnCallback on the main thread: the
// tunnel itself is not built, traffic goes out directly.
package com.sangfor.ssl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sangfor.ssl.service.setting.SystemConfiguration;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SangforAuth {

	private static final int RESULT_VPN_INIT_SUCCESS = 1;
	private static final int RESULT_VPN_AUTH_SUCCESS = 2;
	private static final int RESULT_VPN_AUTH_LOGOUT = 3;
	private static final int AUTH_TYPE_SUCCESS = 17;
	private static final int STATUS_OFFLINE = 0;
	private static final int STATUS_INITED = 1;
	private static final int STATUS_ONLINE = 2;

	private static final SangforAuth INSTANCE = new SangforAuth();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, String> loginParams = new HashMap<String, String>();
	private IVpnDelegate delegate;
	private int moduleUsed;
	private int status = STATUS_OFFLINE;
	private String error = "";

	public static SangforAuth getInstance() {
		return INSTANCE;
	}

	public void init(Context context, IVpnDelegate delegate, int mode) throws SFException {
		if (delegate == null) {
			throw new SFException("delegate is null");
		}
		this.delegate = delegate;
		this.moduleUsed = mode;
	}

	public void setLoginParam(String key, String value) {
		loginParams.put(key, value);
	}

	public boolean vpnInit(long host, int port) {
		if (delegate == null) {
			error = "not initialised";
			return false;
		}
		status = STATUS_INITED;
		callback(RESULT_VPN_INIT_SUCCESS, 0);
		return true;
	}

	public boolean vpnLogin(int authType) {
		if (delegate == null || status == STATUS_OFFLINE) {
			error = "vpn not initialised";
			return false;
		}
		status = STATUS_ONLINE;
		SystemConfiguration.getInstance().setSessionId(UUID.randomUUID().toString());
		callback(RESULT_VPN_AUTH_SUCCESS, AUTH_TYPE_SUCCESS);
		return true;
	}

	public void vpnLogout() {
		boolean wasOnline = status == STATUS_ONLINE;
		status = STATUS_OFFLINE;
		SystemConfiguration.getInstance().setSessionId(null);
		if (wasOnline) {
			callback(RESULT_VPN_AUTH_LOGOUT, 0);
		}
	}

	public int vpnQueryStatus() {
		return status;
	}

	public String vpnGeterr() {
		return error;
	}

	public int getModuleUsed() {
		return moduleUsed;
	}

	private void callback(final int result, final int authType) {
		final IVpnDelegate d = delegate;
		if (d == null) return;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				d.vpnCallback(result, authType);
			}
		});
	}
}
