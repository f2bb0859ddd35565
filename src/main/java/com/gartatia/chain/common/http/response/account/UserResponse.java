package com.gartatia.chain.common.http.response.account;

import com.gartatia.chain.common.http.parser.UserParser;
import com.gartatia.chain.common.http.response.BaseResponse;
import com.gartatia.chain.model.User;

import org.json.JSONObject;

/**
 * 带用户信息的请求返回
 */
public class UserResponse extends BaseResponse {

    // fields
    private User user;

    /**
     * 构造函数, 用 UserParser 解析返回的 result
     *
     * @param jsonObject 服务器返回json object
     */
    public UserResponse(JSONObject jsonObject) {
        user = UserParser.parseUser(jsonObject.toString());
    }

    /**
     * Null when the reply has no "result" user.
     */
    public User getUser() {
        return user;
    }

}
