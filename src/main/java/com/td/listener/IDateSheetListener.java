/*
 * Callback interface reporting a picked year, month and day plus two integer flags.
 */
package com.td.listener;

public interface IDateSheetListener {

	public void onDateSelectedClick(int year, int month, int day, int startOrEnd, int intentType);

	
}
