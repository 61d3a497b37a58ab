// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), whose old "Creater" API
// Maven Central does not serve: the layout as listeners and creators see it.
package com.scwang.smartrefresh.layout.api;

import android.view.ViewGroup;

public interface RefreshLayout {
	ViewGroup getLayout();
}
