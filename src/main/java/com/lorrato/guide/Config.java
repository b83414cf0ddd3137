package com.lorrato.guide;

/**
 * Every server address of the app comes from one setting: the system property "lorrato.server"
 * (host and port), which points at this machine. Each back end has its own path under it.
 */
public class Config {

    public static String getServer() {
        return "http://" + System.getProperty("lorrato.server", "127.0.0.1:8080") + "/";
    }

    public static String getAPI_BASE_URL() {
        return getServer() + "api/";
    }

    public static String getAPI_BASE_URL_DONET() {
        return getServer() + "donet/";
    }

    public static String getAPI_BASE_URL_DONET1() {
        return getServer() + "donet1/";
    }

    public static String getAPI_BASE_URL_DONET_LOG() {
        return getServer() + "donetlog/";
    }

    public static String getWEB_BASE_URL() {
        return getServer() + "web/";
    }

    public static String getWEB_BASE_URL_HTTPS() {
        return getServer() + "web/";
    }

    public static String getHTTP_ERWEIMA() {
        return getServer() + "erweima/";
    }

    public static String getJpushEnv() {
        return "test";
    }

    public static int getDebugMode() {
        return 0;
    }
}
