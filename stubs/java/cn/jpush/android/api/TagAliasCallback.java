// Stand-in for the JPush SDK (cn.jpush.android), whose old API Maven Central does not serve:
// answers setAlias (0 = success).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
