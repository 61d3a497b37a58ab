// Stand-in for the codbking DatePicker library (com.codbking.widget): called with the chosen date
// when the user confirms.
package com.codbking.widget;

import java.util.Date;

public interface OnSureLisener {
	void onSure(Date date);
}
