/*
 * Token-authenticated request to the pushset submit endpoint that sends one alias and gives the
 * callback a CodeResponse.
 */
package com.gartatia.chain.common.http.request.push;

import com.gartatia.chain.common.http.request.ApiRequest;
import com.gartatia.chain.common.http.response.CodeResponse;
import com.gartatia.chain.common.util.RequestParams;

import java.util.HashMap;

import org.json.JSONObject;

public class  PushSubmitRequest extends ApiRequest<CodeResponse> {

    // parameters
    private String token;
    private String alias;

    public PushSubmitRequest(String token, String alias) {
        this.token = token;
        this.alias = alias;
    }

    @Override
    protected HashMap<String, String> getHeaders() {
        HashMap<String, String> headers = super.getHeaders();
        // The token goes in unconditionally, as in the phone requests.
        headers.put("token", token);

        return headers;
    }

    @Override
    protected String getSuffix() {
        return "/lsdk/openapi/pushset/submit";
    }

    @Override
    protected RequestParams getRequestBody() {
        RequestParams requestParams = super.getRequestBody();
        // Alias is the only parameter added to the parent's body.
        requestParams.putStringParam("alias", this.alias);

        return requestParams;
    }

    /**
     * getTag is not overridden here, unlike the other requests, so the tag comes from BaseRequest.
     */
    @Override
    protected void handleJson(JSONObject jsonObject) {
        CodeResponse response = new CodeResponse(jsonObject);
        callback.onSuccess(response);
    }

}
