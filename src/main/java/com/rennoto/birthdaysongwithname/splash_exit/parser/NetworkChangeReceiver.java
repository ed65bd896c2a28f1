package com.rennoto.birthdaysongwithname.splash_exit.parser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rennoto.birthdaysongwithname.splash_exit.activities.ExitActivity;

/**
 * Reloads the other-apps list of the exit screen that it was made for when connectivity changes.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private final ExitActivity exitActivity;

    public NetworkChangeReceiver(Context context) {
        exitActivity = (ExitActivity) context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        exitActivity.setNetworkdetail();
    }
}
