/*
 * The host implements this to return a WPSPresentationParameters object. It has a single method,
 * so a lambda can implement it.
 */
package com.evtania.app.support.callback;

import com.evtania.app.office.wps.params.WPSPresentationParameters;

/**
 * 打开文档前准备参数
 */
public interface WPSPresentationParametersCallback {
    WPSPresentationParameters prepare();
}
