/*
 * Unchecked, so it can be thrown during initialization without being declared. Only a message is
 * kept.
 */
package com.evtania.app.support.exceptions;

/**
 * 文档组件初始化失败
 */
public class SDKInitializeFailed extends RuntimeException {
    public SDKInitializeFailed(String message) {
        super(message);
    }
}
