package com.gartatia.chain.base.callback;

public interface ValueCallback2 {
    void onResult(Object value);
}
