package com.evtania.app.support.internal.license.vm;

/**
 * 授权服务端返回值的基类
 */
public abstract class VersionVM {
}
