// Stand-in for the Baidu location SDK (com.baidu.location): the base of a listener for nearing a
// place. The project subclasses it but never registers one, so nothing calls it here.
package com.baidu.location;

public abstract class BDNotifyListener {
	public void onNotify(BDLocation location, float distance) {
	}
}
