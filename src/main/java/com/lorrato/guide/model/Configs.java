package com.lorrato.guide.model;

import com.lorrato.guide.Config;

/**
 * Keys of the JSON back end and the addresses of its web pages.
 */
public class Configs {

    public static final String API_VERSION = "1.0";
    public static final String API_APP_KEY = "YOUR_APP_KEY";
    public static final String API_APP_SECRET = "YOUR_APP_SECRET";

    public static String getHTML_BASE_URL() {
        return Config.getServer() + "html/uu/";
    }

    public static String getHTML_BASE_URL_HTTPS() {
        return getHTML_BASE_URL();
    }

    /**
     * A page of the web site by its type: type 3 is "page/3".
     */
    public static String getPathByType(int type) {
        return "page/" + type;
    }

    public static int getTypeByPath(String url) {
        int i = url.indexOf("page/");
        if (i < 0) return -1;
        String type = url.substring(i + 5).split("[?/&]")[0];
        return type.matches("\\d+") ? Integer.parseInt(type) : -1;
    }
}
