/*
 * The host implements this to return a WPSExcelParameters object. It has a single method, so a
 * lambda can implement it.
 */
package com.evtania.app.support.callback;

import com.evtania.app.office.wps.params.WPSExcelParameters;

/**
 * 打开文档前准备参数
 */
public interface WPSExcelParametersCallback {
    WPSExcelParameters prepare();
}
