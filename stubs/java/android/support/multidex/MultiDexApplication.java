// Stand-in for android.support.multidex.MultiDexApplication (com.android.support:multidex). On
// Android 5 and later the runtime loads every dex file itself and the library's install step does
// nothing, so the class is a plain Application here.
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
