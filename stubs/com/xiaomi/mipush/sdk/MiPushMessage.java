// Stand-in for Xiaomi's MiPushMessage: a pushed message's title, description and extra map, as the receiver gets it.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {

    private String title;
    private String description;
    private HashMap<String, String> extra = new HashMap<>();

    public MiPushMessage(String title, String description, Map<String, String> extra) {
        this.title = title;
        this.description = description;
        if (extra != null) this.extra.putAll(extra);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
