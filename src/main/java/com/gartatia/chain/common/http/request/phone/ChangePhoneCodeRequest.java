/*
 * Token-authenticated request to the changephone newdcode endpoint, sending a phone number with
 * the old code and wrapping the reply's code in a CodeResponse for the callback.
 */
package com.gartatia.chain.common.http.request.phone;

import com.gartatia.chain.common.http.request.ApiRequest;
import com.gartatia.chain.common.http.response.CodeResponse;
import com.gartatia.chain.common.util.RequestParams;

import java.util.HashMap;

import org.json.JSONObject;

public class ChangePhoneCodeRequest extends ApiRequest<CodeResponse> {


    private String token;
    private String mobilePhone;
    private String oldCode;

    public ChangePhoneCodeRequest(String token, String mobilePhone, String oldCode) {
        this.token = token;
        this.mobilePhone = mobilePhone;
        this.oldCode = oldCode;
    }

    @Override
    protected HashMap<String, String> getHeaders() {
        HashMap<String, String> headers = super.getHeaders();
        // The token is put unconditionally, so unlike ForgotPasswordRequest an empty or null token
        // still gets a header entry.
        headers.put("token", this.token);
        return headers;
    }

    @Override
    protected String getSuffix() {
        return "/api/v1/changephone/newdcode";
    }

    @Override
    protected RequestParams getRequestBody() {
        RequestParams requestParams = super.getRequestBody();
        // The body key is spelled mobilephone, all lowercase, not like the field name.
        requestParams.putStringParam("mobilephone", this.mobilePhone);
        requestParams.putStringParam("oldCode", this.oldCode);

        return requestParams;
    }

    @Override
    protected void handleJson(JSONObject jsonObject) {
        CodeResponse response = new CodeResponse(jsonObject);
        callback.onSuccess(response);
    }

    @Override
    protected String getTag() {
        return "/api/v1/changephone/newdcode";
    }
}
