/*
 * Stand-in for the maker's app library (com.cj.lib.app, not published): the pay server's base URL,
 * from the system property app.url (default http://localhost:8080), read at each call.
 */
package com.cj.lib.app.config;

public class AppUrlConfig {

    private static final AppUrlConfig instance = new AppUrlConfig();

    public static AppUrlConfig getInstance() {
        return instance;
    }

    public String buildUrl(String path) {
        return System.getProperty("app.url", "http://localhost:8080") + path;
    }
}
