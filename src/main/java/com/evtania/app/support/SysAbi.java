/*
 * Static holder for push settings and the device ABI name. It cannot be instantiated, the push
 * getters return constants, and sysABINative delegates to ABI.getAbi().
 */
package com.evtania.app.support;

import com.evtania.app.utils.ABI;

/**
 * 系统 ABI 与推送配置。
 * <p>推送服务的应用 id 与 key 随原生库一同发布，原生库不可得时为空串，推送不会注册成功。
 */
public final class SysAbi {

    private SysAbi() {
    }

    public static String getPushId() {
        return "";
    }

    public static String getPushKey() {
        return "";
    }

    /**
     * 设备首选且本组件支持的 ABI 名称
     */
    public static String sysABINative() {
        return ABI.getAbi().name;
    }
}
