// Stand-in for support-v13's android.support.v13.app.ActivityCompat (support-v13 28.0.0 is not on
// Maven Central). In the library it is the v4 ActivityCompat with a few additions the project does
// not use, so it only inherits the v4 statics (checkSelfPermission, requestPermissions).
package android.support.v13.app;

public class ActivityCompat extends android.support.v4.app.ActivityCompat {

	protected ActivityCompat() {
	}
}
