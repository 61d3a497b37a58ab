/*
 * Only two states, VISIBLE or HIDE; no default is chosen here.
 */
package com.evtania.app.support;

/**
 * 是否显示企业信息
 */
public enum CorpInfoVisibility {
    VISIBLE,
    HIDE
}
