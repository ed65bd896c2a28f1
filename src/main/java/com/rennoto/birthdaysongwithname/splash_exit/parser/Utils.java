package com.rennoto.birthdaysongwithname.splash_exit.parser;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

public class Utils {
    public static String app_name = "Birthday Song With Name";
    /**
     * The store page's address up to the package id, which the share text appends.
     */
    public static String app_link = "https://play.google.com/store/apps/details?id=";
    /**
     * The other-apps list's URL. A setting: the system property "apps.url" points it at a server.
     */
    public static String strURLExitHalf = System.getProperty("apps.url", "http://localhost:8000/apps.json");
    /**
     * The last list fetched from strURLExitHalf; empty until one arrives.
     */
    public static ArrayList<AppList> exitAppLists = new ArrayList<>();

    public static boolean CheckNet(Context context) {
        NetworkInfo netInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * "m:ss", or "h:mm:ss" from one hour on: 61000 gives "1:01", 3723000 gives "1:02:03".
     */
    public static String milliSecondsToTimer(long milliseconds) {
        long hours = milliseconds / (1000 * 60 * 60);
        long minutes = (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (milliseconds % (1000 * 60)) / 1000;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }

    /**
     * The percent, 0 to 100, of the total that current has reached; 0 while the total is unknown.
     */
    public static double getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration <= 0) {
            return 0;
        }
        return currentDuration * 100.0 / totalDuration;
    }

    /**
     * Milliseconds at the given percent of totalDuration.
     */
    public static int progressToTimer(int progress, int totalDuration) {
        return (int) ((long) progress * totalDuration / 100);
    }
}
