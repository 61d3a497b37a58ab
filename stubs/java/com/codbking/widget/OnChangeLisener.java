// Stand-in for the codbking DatePicker library (com.codbking.widget): called while the user turns
// the wheels.
package com.codbking.widget;

import java.util.Date;

public interface OnChangeLisener {
	void onChanged(Date date);
}
