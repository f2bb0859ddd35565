package com.gartatia.chain.common.event;

import com.gartatia.chain.base.callback.ValueCallback2;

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
                            final ValueCallback2 callback) {
    }

}
