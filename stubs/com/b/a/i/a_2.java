// Stand-in for the obfuscated header set of the com.b.a HTTP client (OkGo's HttpHeaders).
package com.b.a.i;

import java.util.LinkedHashMap;

public class a_2 {

    /** Name to value; a null value is kept here and left out of the request. */
    public final LinkedHashMap<String, String> headers = new LinkedHashMap<>();

    public void a(String key, String value) {
        headers.put(key, value);
    }
}
