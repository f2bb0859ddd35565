/*
 * Eager singleton over static fields, so the instance setters write shared static state and every
 * caller of getInstance sees the same user, items and status. isAvailable always returns false,
 * and isFlagged returns false because no member sets the flag.
 */
package com.gartatia.chain.common.util;

import com.gartatia.chain.model.ListItem;
import com.gartatia.chain.model.User;

import java.util.ArrayList;
import java.util.HashMap;

public class UserManager {
    private static User user;
    private static ArrayList<ListItem> items;
    private static HashMap<String, Long> timestamps;
    private static int status = 0;
    private static boolean flagged = false;
    private static UserManager instance = new UserManager();

    private UserManager() {
    }

    public static UserManager getInstance() {
        return instance;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public static boolean isAvailable() {
        return false;
    }

    public void setItems(ArrayList<ListItem> items) {
        this.items = items;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public static HashMap<String, Long> getTimestamps() {
        return timestamps;
    }

    public static boolean isFlagged() {
        return flagged;
    }
}
