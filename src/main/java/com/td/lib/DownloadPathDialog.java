/*
 * Runs the base directory chooser unchanged, except that the pick is reported with result code 20
 * instead of RESULT_OK.
 */
package com.td.lib;

/**
 * 选择附件的下载目录：起始目录由intent的data给出，选中后以DOWNLOADPATHDIALOG_RESULT_CODE
 * 返回，目录在"resultPath"中
 */
public class DownloadPathDialog extends MyFilePathChooser {

	public static final int DOWNLOADPATHDIALOG_RESULT_CODE = 20;

	@Override
	protected int getPickResultCode() {
		return DOWNLOADPATHDIALOG_RESULT_CODE;
	}
}
