package com.gartatia.chain.model;

/**
 * 消息: one row of the message list. type is "101" 通知, "102" 公告 or "103" 活动; a tap opens
 * openUrl by openType, with openParams as the native action.
 */
public class MessageEntity {

    private String title;

    private String subTitle;

    private String date;

    private String content;

    private String fullContent;

    /**
     * type and openType are codes compared as strings, such as "101", not as numbers.
     */
    private String type;

    private String imageUrl;

    private String openUrl;

    private String openType;

    /**
     * Plays the same role as ActivityOpenEntity's action, which setOpenParams fills.
     */
    private String openParams;

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public String getFullContent() {
        return fullContent;
    }

    public String getType() {
        return type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public String getOpenType() {
        return openType;
    }

    public String getOpenParams() {
        return openParams;
    }
}
