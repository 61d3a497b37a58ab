package com.evtania.app.support.callback;

/**
 * 文档命令的回调标记接口
 */
public interface CommandCallback {
}
