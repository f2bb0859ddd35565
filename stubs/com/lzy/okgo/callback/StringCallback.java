// Stand-in for OkGo's StringCallback: the success gets the raw body.
package com.lzy.okgo.callback;

import com.lzy.okgo.convert.StringConvert;

import okhttp3.Response;

public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertSuccess(Response response) {
        return StringConvert.create().convertSuccess(response);
    }
}
