/*
 * Declares the native encode, decode and license-check entry points. The library they bind to is
 * loaded once, when the class is first initialised.
 */
package com.evtania.app.support.internal.rc4;

/**
 * 这是一个提供 RC4 加解密支持的类.
 * <p>
 * 开发者不应该使用此类，而是应该直接使用 {@link RC4} 这个类进行 RC4 加解密.
 * <p>{@link RC4}
 */
class RC4Coder {

    static {
        System.loadLibrary("RC4Coder");
    }

    /**
     * 初始化依赖的加载。
     * <p>本类使用静态初始化块来完成本地调用依赖包的加载，调用此空方法即可触发该静态初始化块。
     * */
    static void init(){

    }

    static native int initLicenseInternal(int listType, long time, String licenseSerial);

    static native String encode(String sourceString, String secretKey);

    static native String decode(String encodeString, String secretKey);
}
