/*
 * Abstract root that every request's RESPONSE type must extend.
 */
package com.gartatia.chain.common.http.response;

public abstract class BaseResponse {

    public BaseResponse() {
    }

}
