/*
 * Constants run from POOR up to EXCELLENT in ordinal order, with UNKNOWN last and outside that
 * scale.
 */
package com.evtania.app.networking.common;

/**
 * 按下载带宽估计的网络质量
 */
public enum ConnectionQuality {
    POOR,
    MODERATE,
    GOOD,
    EXCELLENT,
    UNKNOWN
}
