/*
 * Posts an event as a JSON gateway call and, on a successful reply, passes the integer in the
 * reply's result field to an optional callback.
 */
package com.gartatia.chain.common.event;

import com.gartatia.chain.base.callback.ResultCallback;
import com.gartatia.chain.common.config.UrlBuilder;
import com.gartatia.chain.common.util.GsonUtils;
import com.gartatia.chain.common.util.HttpClientHelper;
import com.google.gson.JsonObject;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件打点器
 */
public class EventSender {

    /**
     * 事件打点
     * @param timeStamp 事件时间戳
     * @param eventCode 事件码
     * @param info 关联数据
     * @param callback 发送回调(非必须实现)
     */
    public static void send(long timeStamp, String eventCode, String info,
                            final ResultCallback callback) {
        // The server answers "message.count" with the number of messages newer than timeStamp.
        JSONObject params = new JSONObject();
        // Builds {"method":"message.count","data":{time,eventCode,info}}; if a put fails the stack
        // trace is printed and whatever was built so far is still sent.
        try {
            JSONObject data = new JSONObject();
            data.put("time", timeStamp);
            data.put("eventCode", eventCode);
            data.put("info", info);
            params.put("data", data);
            params.put("method", "message.count");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is the JSON text of params; info is also passed to HttpClientHelper.post, and
        // the request is tagged message.count.
        HttpClientHelper.post(UrlBuilder.buildUrl("/ghcredit/api/gateway"), info)
                .tag("message.count")
                .upString(params.toString(), HttpParams.MEDIA_TYPE_JSON)
                .execute(new StringCallback() {
                    // Only success is handled, so the callback is never called when the request
                    // fails.
                    @Override
                    public void onSuccess(String response) {
                        JsonObject json = GsonUtils.getGson().fromJson(response, JsonObject.class);
                        // Needs a non-null callback, a non-null parse result and a result key;
                        // otherwise the reply is dropped.
                        if (callback != null && json != null && json.has("result")) {
                            callback.onResult(json.get("result").getAsInt());
                        }
                    }
                });
    }

}
