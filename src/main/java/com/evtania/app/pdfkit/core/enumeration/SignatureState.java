/*
 * Values are read by ordinal, so reordering the constants changes which state a stored number
 * means.
 */
package com.evtania.app.pdfkit.core.enumeration;

/**
 * 签名域的状态（按序号取值）
 */
public enum SignatureState {
    NoSupport,
    Unsigned,
    Signed
}
