/*
 * Holds, as status, the value ResponseCodeParser.parseCode reads from a reply, the same parse
 * CodeResponse stores as code; there is no getter.
 */
package com.gartatia.chain.common.http.response.account;

import com.gartatia.chain.common.http.parser.ResponseCodeParser;
import com.gartatia.chain.common.http.response.BaseResponse;

import org.json.JSONObject;

/**
 * 带状态码的请求返回
 */
public class StatusResponse extends BaseResponse {


    private int status;

    /**
     * 构造函数
     *
     * @param jsonObject 服务器返回json object
     */
    public StatusResponse(JSONObject jsonObject) {

        status = ResponseCodeParser.parseCode(jsonObject);
    }
}
