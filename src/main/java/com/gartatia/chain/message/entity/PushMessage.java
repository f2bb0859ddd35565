package com.gartatia.chain.message.entity;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 推送消息: title, HTML content and the extras ("action", "url", "messageDate", "messageTypeCn",
 * "isGetNewMsgCount").
 */
public class PushMessage implements Serializable {

    private String title;

    private String content;

    /**
     * Declared as a HashMap, which is Serializable, so the whole message can be serialized.
     */
    private HashMap<String, String> extras;

    public PushMessage(String title, String content, HashMap<String, String> extras) {
        this.title = title;
        this.content = content;
        this.extras = extras;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /**
     * Returns the stored map itself, so changes to it show in this message.
     */
    public HashMap<String, String> getExtras() {
        return extras;
    }
}
