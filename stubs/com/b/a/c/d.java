// Stand-in for the obfuscated string callback of the com.b.a HTTP client (OkGo's StringCallback): the success gets the raw body.
package com.b.a.c;

import okhttp3.Response;

public abstract class d extends a_2<String> {

    @Override
    public String b(Response response) {
        return com.b.a.d.b.a().a(response);
    }
}
