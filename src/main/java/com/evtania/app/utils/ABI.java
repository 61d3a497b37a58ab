/*
 * Maps the ABI strings the device reports onto a fixed set of known ABIs. getSupportedAbis reads
 * the platform list, or CPU_ABI and CPU_ABI2 on older releases. getAbi picks the first reported
 * entry that matches a constant, and is64Bit uses either the 64-bit list or that pick.
 */
package com.evtania.app.utils;

import android.os.Build;
import android.text.TextUtils;

public enum ABI {
    ARMEABI("armeabi"),
    ARMEABI_V7A("armeabi-v7a"),
    ARMEABI_V7A_HARD("armeabi-v7a-hard"),
    ARM64_V8A("arm64-v8a"),
    X86("x86"),
    X86_64("x86_64"),
    MIPS("mips"),
    MIPS64("mips64");
    /**
     * The exact ABI string as the platform reports it; getAbi compares with equals, so spelling
     * and case must match.
     */
    public final String name;

    ABI(String name) {
        this.name = name;
    }

    public static String[] getSupportedAbis() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            return android.os.Build.SUPPORTED_ABIS;
        } else {
            String cpu_abi1 = android.os.Build.CPU_ABI;
            String cpu_abi2 = android.os.Build.CPU_ABI2;
            // CPU_ABI2 is added only when it is non-empty, so the array has one or two entries.
            if (!TextUtils.isEmpty(cpu_abi2)) {
                return new String[]{cpu_abi1, cpu_abi2};
            } else {
                return new String[]{cpu_abi1};
            }
        }
    }

    public static ABI getAbi() {
        String[] supportedAbis = getSupportedAbis();
        for (String abi : supportedAbis) {
            for (ABI ABI : values()) {
                if (abi.equals(ABI.name)) {
                    return ABI;
                }
            }
        }
        // This is the fallback when no reported ABI matches any constant, which includes an empty
        // list.
        return ARMEABI;
    }

    public static boolean is64Bit() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            String[] supportedAbis = android.os.Build.SUPPORTED_64_BIT_ABIS;
            return supportedAbis != null && supportedAbis.length > 0;
        } else {
            return getAbi().name.contains("64");
        }
    }
}
