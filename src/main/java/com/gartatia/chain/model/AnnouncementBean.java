package com.gartatia.chain.model;

/**
 * 公告: a home announcement; a tap opens url by type.
 */
public class AnnouncementBean {

    private String id;

    private String title;

    private String url;

    private String type;

    private boolean needLogin;

    /**
     * There are no setters: every field comes from the parsed reply, and a missing needLogin reads
     * false.
     */
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public boolean getNeedLogin() {
        return needLogin;
    }
}
