/*
 * Immutable pair of an app's display name and the link the exit screen opens for it.
 */
package com.rennoto.birthdaysongwithname.splash_exit.parser;

/**
 * One app of the other-apps list.
 */
public class AppList {
    private final String appName;
    private final String appUrl;

    public AppList(String appName, String appUrl) {
        this.appName = appName;
        this.appUrl = appUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppUrl() {
        return appUrl;
    }
}
