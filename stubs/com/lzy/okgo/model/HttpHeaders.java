// Stand-in for OkGo's header set (HttpHeaders).
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

public class HttpHeaders {

    /** Name to value; a null value is kept here and left out of the request. */
    public final LinkedHashMap<String, String> headers = new LinkedHashMap<>();

    public void put(String key, String value) {
        headers.put(key, value);
    }
}
