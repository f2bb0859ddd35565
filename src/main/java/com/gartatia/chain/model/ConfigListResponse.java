package com.gartatia.chain.model;

import java.util.List;

/**
 * config.list 返回: the server's settings as "items".
 */
public class ConfigListResponse {

    private List<ListItem> items;

    /**
     * Null when the reply has no items; callers must check.
     */
    public List<ListItem> getItems() {
        return items;
    }
}
