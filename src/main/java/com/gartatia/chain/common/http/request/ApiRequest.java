/*
 * Base for requests to the app's own backend: scheme, host, path, port and timeout are read from
 * the AppSession primary config each time they are asked for, and every request is sent as POST.
 * Subclasses add the endpoint suffix, body and response handling.
 */
package com.gartatia.chain.common.http.request;

import com.gartatia.chain.common.http.BaseRequest;
import com.gartatia.chain.common.http.HttpMethod;
import com.gartatia.chain.common.http.response.BaseResponse;
import com.gartatia.chain.common.util.AppSession;

/**
 * 所有请求到 App提供的后端 API的Request都会继承自这里
 */
public abstract class ApiRequest<RESPONSE extends BaseResponse> extends BaseRequest<RESPONSE> {

    @Override
    protected String getScheme() {
        return AppSession.getPrimaryConfig().getScheme();
    }

    @Override
    protected String getHost() {
        return AppSession.getPrimaryConfig().getHost();
    }

    @Override
    protected String getPath() {
        return AppSession.getPrimaryConfig().getPath();
    }

    @Override
    protected int getPort() {
        return AppSession.getPrimaryConfig().getPort();
    }

    @Override
    protected int getTimeout() {
        return AppSession.getPrimaryConfig().getTimeout();
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.post;
    }

}
