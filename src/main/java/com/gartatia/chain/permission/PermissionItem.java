/*
 * Holds a permission's full name; simpleName keeps the text after the last dot, for example
 * "CAMERA" from "android.permission.CAMERA", or the whole name when there is no dot.
 */
package com.gartatia.chain.permission;

public class PermissionItem {
    private String simpleName;
    private String name;

    public PermissionItem(String name) {
        this.name = name;
        this.simpleName = name.substring(name.lastIndexOf(".") + 1);
    }

    public String getName() {
        return this.name;
    }

}
