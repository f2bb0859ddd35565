// Stand-in for OkGo's HttpParams: only its JSON body type.
package com.lzy.okgo.model;

import okhttp3.MediaType;

public class HttpParams {

    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
}
