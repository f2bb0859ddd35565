package com.gartatia.chain.common.http.response.account;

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
     * 构造函数, 不解析返回内容, user 保持为 null
     *
     * @param jsonObject 服务器返回json object
     */
    public UserResponse(JSONObject jsonObject) {
    }

    /**
     * Always null, because the constructor parses nothing.
     */
    public User getUser() {
        return user;
    }

}
