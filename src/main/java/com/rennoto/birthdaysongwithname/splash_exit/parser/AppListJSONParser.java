/*
 * Fetches the other-apps JSON over HTTP on a worker thread and turns its "data" array into AppList
 * objects in array order. The raw body is saved in preferences under "exit_json" before the list
 * is posted to the main looper. There it goes to the context through AppListListener, so the
 * context passed in must implement that interface. Errors are logged and nothing is delivered.
 */
package com.rennoto.birthdaysongwithname.splash_exit.parser;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Reads the other-apps list: {"data":[{"app_name":"…","app_url":"…"}, …]}.
 */
public class AppListJSONParser {

    /**
     * Callbacks the caller implements; SelectAllAppsExit invokes only OnAppListReceivedExit.
     */
    public interface AppListListener {
        void OnAppListReceived(ArrayList<AppList> appLists);

        void OnAppListReceivedExit(ArrayList<AppList> appLists);
    }

    /**
     * Fetches url off the main thread, saves the body under "exit_json" and hands its apps to the
     * context, an AppListListener, on the main thread, so that only that thread changes the grid's
     * list. A failed fetch or bad JSON hands on nothing.
     */
    public void SelectAllAppsExit(final Context context, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String body = fetch(url);
                    // Parsing comes before saving, so a body that is not an object with a "data"
                    // array is never stored, and whatever was saved earlier stays.
                    JSONArray data = new JSONObject(body).getJSONArray("data");
                    PreferencesUtils.getInstance(context).setPrefString("exit_json", body);
                    // Any entry lacking "app_name" or "app_url" throws JSONException, so one bad
                    // entry drops the whole list.
                    final ArrayList<AppList> appLists = SetAppListPropertiesFromJSONArray(data);
                    // Posting to the main looper runs the callback on the UI thread, where views
                    // and the grid's list may be touched.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ((AppListListener) context).OnAppListReceivedExit(appLists);
                        }
                    });
                } catch (IOException | JSONException e) {
                    Log.e("AppListJSONParser", "SelectAllAppsExit: " + url, e);
                }
            }
        }).start();
    }

    public ArrayList<AppList> SetAppListPropertiesFromJSONArray(JSONArray jsonArray) throws JSONException {
        ArrayList<AppList> appLists = new ArrayList<>();
        // An empty "data" array gives an empty list, which is still delivered.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject app = jsonArray.getJSONObject(i);
            appLists.add(new AppList(app.getString("app_name"), app.getString("app_url")));
        }
        return appLists;
    }

    /**
     * Reads the whole response into memory in 4 KB chunks and decodes it as UTF-8.
     * HttpURLConnection throws IOException from getInputStream on an error status, which the
     * caller treats as a failed fetch.
     */
    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read may fill less than the buffer, so only the n bytes read are written; -1 marks
            // the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // Runs on success and on failure, so the connection is released either way.
            connection.disconnect();
        }
    }
}
