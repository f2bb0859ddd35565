/*
 * Lets a caller follow one load through start, success and failure.
 */
package com.gartatia.chain.base.callback;

/**
 * 加载过程回调接口
 */
public interface LoadCallback {

    void onStart();

    void onSuccess();

    void onFailure();
}
