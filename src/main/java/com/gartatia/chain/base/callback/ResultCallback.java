/*
 * Hands back one untyped value; UserLoader passes the loaded User here.
 */
package com.gartatia.chain.base.callback;

public interface ResultCallback {
    void onResult(Object value);
}
