/*
 * Delivers a single untyped result object to the caller when ready.
 */
package com.gartatia.chain.base.callback;

/**
 * 回调接口
 */
public interface ResponseCallback {

    void onResult(Object object);
}
