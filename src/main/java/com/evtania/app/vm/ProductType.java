/*
 * Only UNKNOWN is declared, so there is no other product value to use.
 */
package com.evtania.app.vm;

/**
 * 产品类型
 */
public enum ProductType {
    UNKNOWN
}
