/*
 * Lets parameter objects produce a copy of type T. How deep the copy goes is left to each
 * implementation.
 */
package com.evtania.app.support;

/**
 * 可复制的参数对象
 */
public interface Copyable<T> {
    T copy();
}
