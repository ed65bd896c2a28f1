/*
 * Shows an exit screen that asks the user to confirm leaving, with a grid of other apps whose
 * entries open their store link through ACTION_VIEW. onCreate starts loading an AdMob
 * interstitial, binds the Yes/No buttons and fills the grid in one of three ways: from the
 * network, from Utils.exitAppLists held in memory, or offline from JSON cached in preferences
 * under "exit_json". Yes shows the interstitial if it has loaded. Closing the ad, or skipping it,
 * leads to the same full-screen confirm dialog, whose button sets RESULT_OK and finishes the
 * activity. A connectivity receiver is registered in onResume and unregistered in onPause.
 */
package com.rennoto.birthdaysongwithname.splash_exit.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rennoto.birthdaysongwithname.R;
import com.rennoto.birthdaysongwithname.splash_exit.adapter.AppListAdapterBack;
import com.rennoto.birthdaysongwithname.splash_exit.parser.AppList;
import com.rennoto.birthdaysongwithname.splash_exit.parser.AppListJSONParser;
import com.rennoto.birthdaysongwithname.splash_exit.parser.NetworkChangeReceiver;
import com.rennoto.birthdaysongwithname.splash_exit.parser.PreferencesUtils;
import com.rennoto.birthdaysongwithname.splash_exit.parser.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the parser's listener so fetched app lists come back through OnAppListReceivedExit.
 */
public class ExitActivity extends AppCompatActivity implements AppListJSONParser.AppListListener {
    /**
     * Backing list shared by the grid adapter and the item click listener; setRecyclerView refills
     * it in place, so a clicked position indexes the same entries the grid shows.
     */
    ArrayList<AppList> appList;
    GridView grid_list;
    AppListJSONParser objAppListJSONParser;
    BroadcastReceiver mNetworkBroadcastReceiver;
    private TextView yes, no;
    private PreferencesUtils pref;
    private InterstitialAd interstitialAd;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        // The ad is requested here, well before Yes is tapped, so showAdmobIntrestitial can find
        // it loaded; if it has not loaded by then, the dialog opens without it.
        initAdmobInterstitial(this);
        loadAdmobInterstitial();

        objAppListJSONParser = new AppListJSONParser();
        pref = PreferencesUtils.getInstance(this);

        // bindConfirmExit must run before setNetworkdetail and the click listener below, because
        // it creates appList and looks up grid_list, which both of them use.
        bindConfirmExit();
        setNetworkdetail();

        grid_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appList.get(position).getAppUrl())));
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Left empty so the back key does nothing here; the user leaves this screen only through the
     * Yes or No buttons.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Not used for the exit screen: only OnAppListReceivedExit fills the grid.
     */
    @Override
    public void OnAppListReceived(ArrayList<AppList> appLists) {

    }

    private void bindConfirmExit() {
        appList = new ArrayList<>();
        grid_list = (GridView) findViewById(R.id.gvAppList);
        no = (TextView) findViewById(R.id.btnNo);
        yes = (TextView) findViewById(R.id.btnYes);


        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdmobIntrestitial();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens SplashActivity as a new activity; this activity is not finished here.
                startActivity(new Intent(ExitActivity.this, SplashActivity.class));
            }
        });

    }

    private void openFinalDialog() {
        // Builds the last confirmation as a full-screen translucent dialog sized to the display's
        // pixel metrics; the 1.0 factors keep the full width and height. Touching outside cancels
        // it, the back key is swallowed, and only final_yes ends the activity.
        final Dialog dialog = new Dialog(ExitActivity.this, android.R.style.Theme_Translucent);

        DisplayMetrics dd = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dd);


        int height_dialog = (int) (dd.heightPixels * 1.0);
        int width_dialog = (int) (dd.widthPixels * 1.0);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.dialog_exit);
        dialog.getWindow().setLayout(width_dialog, height_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Consume the back key so the dialog cannot be dismissed with it
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        final TextView final_yes = (TextView) dialog.findViewById(R.id.final_yes);

        final ImageView ivImageCheckRightAns = (ImageView) dialog.findViewById(R.id.check);
        // The cast requires the check image to hold an AnimationDrawable; its frames are started
        // as soon as the dialog is built, before it is shown.
        AnimationDrawable animation = (AnimationDrawable) ivImageCheckRightAns.getDrawable();
        animation.setCallback(ivImageCheckRightAns);
        animation.setVisible(true, true);
        animation.start();
        final_yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ivImageCheckRightAns.clearAnimation();
                // RESULT_OK is set before finish() so an activity that started this one for a
                // result sees the exit as confirmed.
                setResult(RESULT_OK);
                dialog.dismiss();
                finish();

            }
        });

        dialog.show();

    }

    @Override
    public void OnAppListReceivedExit(ArrayList<AppList> appLists) {
        // A null or empty result is ignored, keeping whatever list is already shown. A non-empty
        // one is stored in the static Utils.exitAppLists so later exit screens can show it without
        // waiting for the network.
        if (appLists != null && appLists.size() > 0) {
            Utils.exitAppLists = appLists;
            setRecyclerView(appLists);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is made on each resume so onPause unregisters the exact instance
        // registered here; the two calls must stay paired, since unregisterReceiver throws for a
        // receiver that is not registered.
        mNetworkBroadcastReceiver = new NetworkChangeReceiver(this);
        registerReceiver(mNetworkBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mNetworkBroadcastReceiver);
    }

    public void setNetworkdetail() {
        // When online, a fresh list is requested and any list already in Utils.exitAppLists is
        // shown meanwhile; when offline, the grid falls back to the JSON cached in preferences.
        if (Utils.CheckNet(this)) {
            requestAppListExit();
            if (Utils.exitAppLists.size() > 0) {
                setRecyclerView(Utils.exitAppLists);
            } else
                requestAppListExit();
        } else {
            showMoreApps();
        }
    }

    private void showMoreApps() {
        JSONArray jarray;
        // Expects a JSON object whose "data" array holds the app entries; an empty pref string, an
        // empty array or a parse error leaves the grid as it was.
        String exit = pref.getPrefString("exit_json");
        if (!TextUtils.isEmpty(exit)) {
            try {
                JSONObject obj = new JSONObject(exit);
                jarray = obj.getJSONArray("data");
                if (jarray.length() != 0) {
                    ArrayList<AppList> appLists = objAppListJSONParser.SetAppListPropertiesFromJSONArray(jarray);

                    setRecyclerView(appLists);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    private void requestAppListExit() {
        objAppListJSONParser.SelectAllAppsExit(this, Utils.strURLExitHalf);
    }

    private void setRecyclerView(ArrayList<AppList> appLists) {
        // Copies into the existing appList instead of replacing it, because the click listener
        // reads that same instance.
        appList.clear();
        for (int i = 0; i < appLists.size(); i++) {
            appList.add(appLists.get(i));
            Log.d("size", "setRecyclerView: " + appList.size());
        }

        final AppListAdapterBack adapterApp = new AppListAdapterBack(ExitActivity.this, appList);
        // runOnUiThread lets this be reached from the parser callback; when already on the UI
        // thread the adapter is set at once.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                grid_list.setAdapter(adapterApp);
            }
        });
        grid_list.setVisibility(View.VISIBLE);

    }

    private void initAdmobInterstitial(Context context) {
        // Only mInterstitialAd is created, loaded and shown; its listener's onAdClosed is what
        // opens the final dialog after the ad.
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.admobint));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                openFinalDialog();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
        });
    }


    private void loadAdmobInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    private void showAdmobIntrestitial() {
        // Both branches end in openFinalDialog: directly when no ad is ready, or through
        // onAdClosed after a shown ad.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            openFinalDialog();
        }
    }
}
