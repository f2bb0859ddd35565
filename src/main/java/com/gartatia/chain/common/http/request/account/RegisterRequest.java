/*
 * Request to the register endpoint that sends the account taken from a User, plus password and
 * code, and hands the reply to the callback as a UserResponse.
 */
package com.gartatia.chain.common.http.request.account;

import com.gartatia.chain.common.http.request.ApiRequest;
import com.gartatia.chain.common.http.response.account.UserResponse;
import com.gartatia.chain.common.util.RequestParams;
import com.gartatia.chain.model.User;

import org.json.JSONObject;

public class RegisterRequest extends ApiRequest<UserResponse> {

    // parameters
    private User user;
    private String password;
    private String code;

    public RegisterRequest(User user, String password, String code) {
        this.user = user;
        this.password = password;
        this.code = code;
    }

    @Override
    protected String getSuffix() {
        return "/lsdk/openapi/v1/register";
    }

    /**
     * The user's account, the password and the SMS code.
     */
    @Override
    protected RequestParams getRequestBody() {
        RequestParams requestParams = super.getRequestBody();
        // user must be non-null; a null user throws NullPointerException when the body is built.
        requestParams.putStringParam("account", this.user.getAccount());
        requestParams.putStringParam("password", this.password);
        requestParams.putStringParam("code", this.code);

        return requestParams;
    }

    @Override
    protected void handleJson(JSONObject jsonObject) {
        // UserResponse parses the user out of the JSON's string form.
        UserResponse response = new UserResponse(jsonObject);
        callback.onSuccess(response);
    }

    /**
     * The tag is the same string as the suffix.
     */
    @Override
    protected String getTag() {
        return "/lsdk/openapi/v1/register";
    }
}
