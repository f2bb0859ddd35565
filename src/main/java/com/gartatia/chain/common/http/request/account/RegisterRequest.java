package com.gartatia.chain.common.http.request.account;

import com.gartatia.chain.common.http.request.ApiRequest;
import com.gartatia.chain.common.http.response.account.UserResponse;
import com.gartatia.chain.common.util.RequestParams;
import com.gartatia.chain.model.User;

import org.json.JSONObject;

public class RegisterRequest extends ApiRequest<UserResponse> {

    // parameters
    private User user;
    private String phone;
    private String code;

    public RegisterRequest(User user, String phone, String code) {
        this.user = user;
        this.phone = phone;
        this.code = code;
    }

    @Override
    protected String getSuffix() {
        return "/lsdk/openapi/v1/register";
    }

    /**
     * Only the user's account is sent; phone and code are kept but not put in the body.
     */
    @Override
    protected RequestParams getRequestBody() {
        RequestParams requestParams = super.getRequestBody();
        // user must not be null, or this throws.
        requestParams.putStringParam("account", this.user.getAccount());

        return requestParams;
    }

    @Override
    protected void handleJson(JSONObject jsonObject) {
        // UserResponse does not parse the reply, so getUser returns null.
        UserResponse response = new UserResponse(jsonObject);
        callback.onSuccess(response);
    }

    @Override
    protected String getTag() {
        return "/lsdk/openapi/v1/register";
    }
}
