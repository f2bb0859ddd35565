package com.gartatia.chain.common.http.response;

public interface ResponseCallback<RESPONSE extends BaseResponse> {

    /**
     * Called with the parsed response, even when the server reports an error code.
     */
    void onSuccess(final RESPONSE response);

    /**
     * 请求失败回调
     *
     * @param errorCode      错误码
     * @param errorMessage 错误信息
     */
    void onFailure(String errorCode, String errorMessage);

}
