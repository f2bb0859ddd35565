/*
 * Token-authenticated request to the getdcodesigned endpoint that sends a phone number with a
 * fixed type, and hands the reply's code to the callback as a CodeResponse.
 */
package com.gartatia.chain.common.http.request.phone;

import com.gartatia.chain.common.http.request.ApiRequest;
import com.gartatia.chain.common.http.response.CodeResponse;
import com.gartatia.chain.common.util.RequestParams;

import java.util.HashMap;

import org.json.JSONObject;

public class GetDcodeRequest extends ApiRequest<CodeResponse> {

    private String token;
    private String mobilePhone;

    public GetDcodeRequest(String token, String mobilePhone) {
        this.token = token;
        this.mobilePhone = mobilePhone;
    }

    @Override
    protected HashMap<String, String> getHeaders() {
        HashMap<String, String> headers = super.getHeaders();
        // Added without a check, so a null token still yields a token entry.
        headers.put("token", this.token);
        return headers;
    }

    @Override
    protected String getSuffix() {
        return "/api/v1/getdcodesigned";
    }

    @Override
    protected RequestParams getRequestBody() {
        RequestParams requestParams = super.getRequestBody();
        requestParams.putStringParam("mobilephone", this.mobilePhone);
        // The type is always 7; the constructor takes no type, so callers cannot change it.
        requestParams.putIntParam("type", 7);

        return requestParams;
    }

    @Override
    protected void handleJson(JSONObject jsonObject) {
        CodeResponse response = new CodeResponse(jsonObject);
        callback.onSuccess(response);
    }

    @Override
    protected String getTag() {
        return "/api/v1/getdcodesigned";
    }
}
