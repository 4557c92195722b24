package com;

/**
 * Addresses of the backend. The server is a setting: the system property "olatv.server", for
 * example "http://127.0.0.1:8080" (the start command and the tests point it at the backend
 * stand-in); "http://localhost" when it is unset.
 */
public class ApiConfig {
    /**
     * The server root, without a trailing slash. The web login paths are appended to it.
     */
    public static String baseUrl = System.getProperty("olatv.server", "http://localhost");
    /**
     * Retrofit's base: the same server, ending in "/". Relative image paths are resolved against
     * it too.
     */
    public static String BASE_URL = baseUrl + "/";
    public static String IMAGE_BASE_URL = BASE_URL;
    public static String IMAGE_URL = BASE_URL + "sb/public/image/";
    public static String loginPath = "/sb/login/web?deviceType=STB";
    public static String webLoginPath = "/sb/login/sso?deviceType=STB";
    public static String loginCallbackPath = "/sb/login/web/callback?deviceType=STB";
    public static String webLoginCallbackPath = "/sb/login/sso/callback?deviceType=STB";
    public static String redirectUrl = baseUrl + "/sb/login/redirect";
}
