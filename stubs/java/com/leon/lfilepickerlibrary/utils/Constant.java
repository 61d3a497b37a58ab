// Stand-in for LFilePicker (com.leon:lfilepickerlibrary), which Maven Central does not serve:
// the result extra that holds the chosen paths.
package com.leon.lfilepickerlibrary.utils;

public class Constant {
	public static final String RESULT_INFO = "paths";
}
