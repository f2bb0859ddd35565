/*
 * Holds the code ResponseCodeParser reads from a server reply; it has no getter, so the value
 * stays internal.
 */
package com.gartatia.chain.common.http.response;

import com.gartatia.chain.common.http.parser.ResponseCodeParser;

import org.json.JSONObject;

/**
 * 带错误码的请求返回
 */
public class CodeResponse extends BaseResponse {

    private int code;

    /**
     * 构造函数
     *
     * @param jsonObject 服务器返回json object
     */
    public CodeResponse(JSONObject jsonObject) {

        code = ResponseCodeParser.parseCode(jsonObject);
    }
}
