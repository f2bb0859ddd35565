// Stand-in for the obfuscated media types of the com.b.a HTTP client: the JSON body type.
package com.b.a.i;

import okhttp3.MediaType;

public class b {

    public static final MediaType b = MediaType.parse("application/json; charset=utf-8");
}
