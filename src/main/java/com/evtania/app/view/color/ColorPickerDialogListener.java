package com.evtania.app.view.color;

import android.support.annotation.ColorInt;

/**
 * 颜色取色器事件监听
 */

public interface ColorPickerDialogListener {

	/**
	 * Callback when ColorPickerDialog is dismissed.
	 *
	 * @param dialogId The dialog id.
	 */
	void onDialogDismissed(int dialogId);

	/**
	 * Callback when a color is selected.
	 *
	 * @param dialogId The dialog id.
	 * @param color Selected color.
	 */
	void onColorSelected(int dialogId, @ColorInt int color);

}
