/*
 * Request to the forgot-password endpoint: sends account, code and password on top of the base
 * body, with an optional token header, and reports the reply to the callback as a StatusResponse.
 */
package com.gartatia.chain.common.http.request.account;

import com.gartatia.chain.common.http.request.ApiRequest;
import com.gartatia.chain.common.http.response.account.StatusResponse;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.common.util.RequestParams;

import java.util.HashMap;

import org.json.JSONObject;

public class ForgotPasswordRequest extends ApiRequest<StatusResponse> {

    // parameters
    private String account;
    private String code;
    private String phone;
    private String password;
    private String token;
    private int type;

    public ForgotPasswordRequest(String account, String code, String phone, String password, String token, int type) {
        this.account = account;
        this.code = code;
        this.phone = phone;
        this.password = password;
        this.token = token;
        this.type = type;
    }

    @Override
    protected HashMap<String, String> getHeaders() {
        HashMap<String, String> headers = super.getHeaders();
        // The token header is added only when the token is non-empty, so a null or blank token
        // sends the base headers alone.
        if (!AppUtils.isEmptyString(token)) {
            headers.put("token", token);
        }

        return headers;
    }

    @Override
    protected String getSuffix() {
        return "/lsdk/openapi/v1/forgot";
    }

    @Override
    protected RequestParams getRequestBody() {
        // Parameters are added to the body the parent builds, so its own entries stay in place.
        RequestParams requestParams = super.getRequestBody();
        requestParams.putStringParam("account", this.account);
        requestParams.putStringParam("code", this.code);
        requestParams.putStringParam("password", this.password);

        return requestParams;
    }

    @Override
    protected void handleJson(JSONObject jsonObject) {
        // Every parsed reply is delivered through onSuccess; the status value is taken by
        // ResponseCodeParser.
        StatusResponse response = new StatusResponse(jsonObject);
        callback.onSuccess(response);
    }

    @Override
    protected String getTag() {
        return "/lsdk/openapi/v1/forgot";
    }
}
