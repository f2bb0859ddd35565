package com.gartatia.chain.model;

/**
 * One row of a list: the text shown (action) and the value it stands for.
 */
public class ListItem {

    private String action;

    private String value;

    /**
     * Both values are kept as given, null included; nothing is checked here.
     */
    public ListItem(String action, String value) {
        this.action = action;
        this.value = value;
    }

    public String getAction() {
        return action;
    }

    public String getValue() {
        return value;
    }
}
