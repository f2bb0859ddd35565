/*
 * Token-authenticated request to the changephone endpoint that sends a phone number with the new
 * code and gives the callback a CodeResponse built from the reply.
 */
package com.gartatia.chain.common.http.request.phone;

import com.gartatia.chain.common.http.request.ApiRequest;
import com.gartatia.chain.common.http.response.CodeResponse;
import com.gartatia.chain.common.util.RequestParams;

import java.util.HashMap;

import org.json.JSONObject;

public class ChangePhoneRequest extends ApiRequest<CodeResponse> {


    private String token;
    private String mobilePhone;
    private String newCode;

    public ChangePhoneRequest(String token, String mobilePhone, String newCode) {
        this.token = token;
        this.mobilePhone = mobilePhone;
        this.newCode = newCode;
    }

    @Override
    protected HashMap<String, String> getHeaders() {
        HashMap<String, String> headers = super.getHeaders();
        // Put even when the token is null or empty; no check is made.
        headers.put("token", this.token);
        return headers;
    }

    @Override
    protected String getSuffix() {
        return "/api/v1/changephone";
    }

    @Override
    protected RequestParams getRequestBody() {
        // Adds mobilephone and newCode to the parent's body; the newCode key, in place of
        // ChangePhoneCodeRequest's oldCode, is the only body difference between the two.
        RequestParams requestParams = super.getRequestBody();
        requestParams.putStringParam("mobilephone", this.mobilePhone);
        requestParams.putStringParam("newCode", this.newCode);

        return requestParams;
    }

    @Override
    protected void handleJson(JSONObject jsonObject) {
        CodeResponse response = new CodeResponse(jsonObject);
        callback.onSuccess(response);
    }

    @Override
    protected String getTag() {
        return "/api/v1/changephone";
    }
}
