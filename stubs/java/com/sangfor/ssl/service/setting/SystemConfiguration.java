// Stand-in for the Sangfor SSL-VPN client SDK (com.sangfor.ssl): holds the VPN session id that a
// login sets.
package com.sangfor.ssl.service.setting;

public class SystemConfiguration {

	private static final SystemConfiguration INSTANCE = new SystemConfiguration();

	private volatile String sessionId;

	public static SystemConfiguration getInstance() {
		return INSTANCE;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
