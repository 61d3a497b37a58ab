// Stand-in for the codbking DatePicker library (com.codbking.widget), not served by Maven
// Central: which fields the picker shows.
package com.codbking.widget.bean;

public enum DateType {
	TYPE_YMDHM, TYPE_YM
}
