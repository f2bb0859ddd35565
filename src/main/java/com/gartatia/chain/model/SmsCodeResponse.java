package com.gartatia.chain.model;

import com.gartatia.chain.login.entity.CodeEntity;

/**
 * 短信验证码返回: "data" holds the status (1: an image code is needed first).
 */
public class SmsCodeResponse {

    private CodeEntity data;

    /**
     * Null when the reply has no data; check it before reading the status.
     */
    public CodeEntity getData() {
        return data;
    }
}
