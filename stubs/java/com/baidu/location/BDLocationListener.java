// Stand-in for the Baidu location SDK (com.baidu.location), a native vendor SDK: receives the
// locations a LocationClient delivers.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
