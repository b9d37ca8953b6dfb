package com.base.util;

/**
 * Makes the address of one call on the code server.
 */
public class UrlBuilder {

    /**
     * For example ("http://h:8080/", "infraredCode", "get") gives "http://h:8080/infraredCode/get";
     * the base may end with or without '/'.
     */
    public static String build(String base, String module, String action) {
        String root = base.endsWith("/") ? base : base + "/";
        // Only the base's trailing slash is normalised; module and action are appended exactly as
        // given.
        return root + module + "/" + action;
    }
}
