package com.gartatia.chain.model;

/**
 * Kinds of cached server configuration; the name is the cache file and pref suffix.
 */
public enum ConfigType {
    /**
     * Renaming a constant changes its cache file and pref key, leaving saved data unread.
     */
    banner
}
