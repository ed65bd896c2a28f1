/*
 * Plays back a generated song file with a VideoView, a seek bar and play/pause, share and back
 * buttons, and shows Facebook interstitial ads alongside it. onCreate reads the file path from the
 * launching intent, binds the views and hands the path to the VideoView. The prepared listener
 * then sizes the seek bar in milliseconds. Play taps toggle the shared isPlay flag and start or
 * stop a 500 ms Handler poll that copies the playback position into the seek bar. Completion
 * restores the cover image and resets isPlay and isFirstPlay. One interstitial is shown as soon as
 * it loads, and the other only when a play tap finds it ready.
 */
package com.rennoto.birthdaysongwithname.splash_exit;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.rennoto.birthdaysongwithname.R;
import com.rennoto.birthdaysongwithname.splash_exit.activities.SplashActivity;
import com.rennoto.birthdaysongwithname.splash_exit.parser.Utils;
import com.rennoto.birthdaysongwithname.splash_exit.pubads.PublisherInterstitial;

import java.io.File;

public class Play_Screenview extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, InterstitialAdListener {

    private static String key;
    private LinearLayout adView;
    String audioPath = "";
    Button btn_Back_ViewVideo;
    Button btn_PlayVideo_ViewVideo;
    Button btn_Share_ViewAudio;
    int duration = 0;
    int i;
    private InterstitialAd interstitialAd;
    private InterstitialAd interstitialAdFB;
    private InterstitialAd interstitialAdOld;
    ImageView ivScreen;
    private NativeAd nativeAd;
    private LinearLayout nativeAdContainer;
    private PublisherInterstitial pubAdInterstitial;
    SeekBar seekVideo;
    TextView tvVideoName;
    VideoView videoview;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;
    Handler handler = new Handler();
    boolean isFirstPlay = true;
    boolean isFromlist = false;
    boolean isPlay = false;
    Runnable runnable = new HideRunnable();
    Runnable seekrunnable = new SeekRunnable();

    /**
     * Receives load events for interstitialAdOld, because showFbFullAd registers this activity as
     * its listener; the ad is shown immediately once loaded, without waiting for any user action.
     */
    @Override
    public void onAdLoaded(Ad ad) {
        if (interstitialAdOld != null && interstitialAdOld.isAdLoaded()) {
            interstitialAdOld.show();
        }
    }

    /**
     * Must run after setContentView, because every lookup reads the inflated layout, and after
     * audioPath is set, because the title is taken from it; the seek bar reports to this activity,
     * whose onStopTrackingTouch performs the seek.
     */
    private void FindbyID() {
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);

        this.videoview = (VideoView) findViewById(R.id.vvScreen);
        this.ivScreen = (ImageView) findViewById(R.id.ivScreen);
        this.btn_Share_ViewAudio = (Button) findViewById(R.id.btn_Share_ViewAudio);
        this.btn_Share_ViewAudio.setOnClickListener(new ShareClickListener());
        this.btn_Back_ViewVideo = (Button) findViewById(R.id.btn_Back_ViewVideo);
        this.btn_Back_ViewVideo.setOnClickListener(new BackClickListener());
        this.seekVideo = (SeekBar) findViewById(R.id.sbVideo);
        this.seekVideo.setOnSeekBarChangeListener(this);
        this.btn_PlayVideo_ViewVideo = (Button) findViewById(R.id.btn_PlayVideo_ViewVideo);
        this.btn_PlayVideo_ViewVideo.setOnClickListener(new PlayClickListener());
        this.tvVideoName = (TextView) findViewById(R.id.tvVideoTitle);
        // The title shows the full path when the file exists on disk and stays blank otherwise.
        File f = new File(this.audioPath);
    	if (f.exists()) {
    		tvVideoName.setText(f.toString());
    	} else {
    		tvVideoName.setText("");
    	}
    }

    /**
     * Replaces the default back behaviour: instead of returning to the previous screen it starts
     * SplashActivity with CLEAR_TOP, so activities above an existing splash instance are cleared,
     * and passes isad=true for that screen to read.
     */
    @TargetApi(9)
    @SuppressLint({"NewApi", "DefaultLocale"})
    public void onBackPressed() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isad", true);
        startActivity(intent);

        // finish closes this screen even when no splash instance below it was cleared by
        // CLEAR_TOP.
        finish();
    }

    /**
     * Both ads are requested before the extras are read, so loading overlaps view setup; FindbyID
     * must come after audioPath is assigned since it builds the title from that path.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_play__screenview);

        showFbFullAd();

        initFBInterstitial(Play_Screenview.this);
        loadFBInterstitial();

        Intent intent = getIntent();
        this.audioPath = intent.getStringExtra("audiopath");
        this.isFromlist = intent.getBooleanExtra("fromList", false);

        // The confirmation toast appears only when the intent's fromList extra is absent or false.
        if (!isFromlist && !isFromlist) {
            Toast.makeText(getApplicationContext(), "Your song has been created\nCheck your application folder", Toast.LENGTH_SHORT).show();
        }
        FindbyID();
        // isFirstPlay starts true so the first play tap hides the cover image and reveals the
        // video view.
        this.isFirstPlay = true;

        this.videoview.setVideoPath(this.audioPath);
        // The seek bar starts at 0 and gets its real max only in VideoPreparedListener, once the
        // duration is known.
        this.seekVideo.setProgress(0);
        this.videoview.setOnErrorListener(new VideoErrorListener());
        this.videoview.setOnPreparedListener(new VideoPreparedListener());
        this.videoview.setOnCompletionListener(new VideoCompletionListener());
    }

    /**
     * Returns the screen to its initial state after playback ends: play icon, bar at 0, polling
     * stopped, cover image shown and isFirstPlay reset so the next tap swaps the views again.
     */
    class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
        public void onCompletion(MediaPlayer mp) {
            Play_Screenview.this.btn_PlayVideo_ViewVideo.setBackgroundResource(R.drawable.video_play);
            Play_Screenview.this.seekVideo.setProgress(0);
            Play_Screenview.this.handler.removeCallbacks(Play_Screenview.this.seekrunnable);
            Play_Screenview.this.isPlay = false;
            Play_Screenview.this.ivScreen.setVisibility(View.VISIBLE);
            Play_Screenview.this.videoview.setVisibility(View.GONE);
            Play_Screenview.this.isFirstPlay = true;
        }
    }

    class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
        public void onPrepared(MediaPlayer mp) {
            // Duration is in milliseconds, so seek bar progress and VideoView positions share one
            // unit; a three-minute song gives a max of 180000.
            Play_Screenview.this.duration = Play_Screenview.this.videoview.getDuration();
            Play_Screenview.this.seekVideo.setMax(Play_Screenview.this.duration);
        }
    }

    class VideoErrorListener implements MediaPlayer.OnErrorListener {
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Toast.makeText(Play_Screenview.this.getApplicationContext(), "Video Player Not Supproting", Toast.LENGTH_SHORT).show();
            // Returning true marks the error as handled, so VideoView does not show its own error
            // dialog and only this toast appears.
            return true;
        }
    }

    class BackClickListener implements View.OnClickListener {
        public void onClick(View v) {
            Play_Screenview.this.onBackPressed();
        }
    }

    /**
     * The ad is offered on every tap, but showFBInterstitial does nothing until that ad has
     * loaded.
     */
    class PlayClickListener implements View.OnClickListener {
        public void onClick(View v) {

            if (Play_Screenview.this.isFirstPlay) {

                Play_Screenview.this.showFBInterstitial();
                Play_Screenview.this.ivScreen.setVisibility(View.GONE);
                Play_Screenview.this.videoview.setVisibility(View.VISIBLE);
                Play_Screenview.this.isFirstPlay = false;
            }

            // Pausing stops playback and the position poll; the bar keeps its value so the next
            // start resumes there.
            if (Play_Screenview.this.isPlay) {
                Play_Screenview.this.showFBInterstitial();
                Play_Screenview.this.videoview.pause();
                Play_Screenview.this.handler.removeCallbacks(Play_Screenview.this.seekrunnable);
                Play_Screenview.this.btn_PlayVideo_ViewVideo.setBackgroundResource(R.drawable.video_play);
            } else {
                // Starting seeks to the bar's progress first, so a position chosen by dragging
                // while paused, or 0 after completion, is where playback begins; for example
                // progress 45000 starts 45 seconds in.
                Play_Screenview.this.videoview.seekTo(Play_Screenview.this.seekVideo.getProgress());
                Play_Screenview.this.videoview.start();
                Play_Screenview.this.showFBInterstitial();
                Play_Screenview.this.handler.postDelayed(Play_Screenview.this.seekrunnable, 500);
                Play_Screenview.this.btn_PlayVideo_ViewVideo.setBackgroundResource(R.drawable.video_pause);
            }
            // The flip happens after the branch, so the branch acts on the state from before this
            // tap.
            Play_Screenview.this.isPlay = !Play_Screenview.this.isPlay;
        }
    }

    class ShareClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Playback and polling are paused before the chooser opens, and the button shows play.
            if (Play_Screenview.this.videoview != null && Play_Screenview.this.videoview.isPlaying()) {
                Play_Screenview.this.videoview.pause();
                Play_Screenview.this.handler.removeCallbacks(Play_Screenview.this.seekrunnable);
                Play_Screenview.this.isPlay = false;
                Play_Screenview.this.btn_PlayVideo_ViewVideo.setBackgroundResource(R.drawable.video_play);
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("audio/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT,Utils.app_name+" Created By : " + Utils.app_link+ getPackageName());
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + Play_Screenview.this.audioPath));
            Play_Screenview.this.startActivity(Intent.createChooser(shareIntent, "Share Audio"));
        }
    }

    /**
     * Reposts itself every 500 ms while playing, moving the bar to the current position; once
     * playback is not running it sets the bar to the full duration and stops polling.
     */
    class SeekRunnable implements Runnable {
        public void run() {
            if (Play_Screenview.this.videoview.isPlaying()) {
                Play_Screenview.this.seekVideo.setProgress(Play_Screenview.this.videoview.getCurrentPosition());
                Play_Screenview.this.handler.postDelayed(Play_Screenview.this.seekrunnable, 500);
                return;
            }
            Play_Screenview.this.seekVideo.setProgress(Play_Screenview.this.duration);
            Play_Screenview.this.handler.removeCallbacks(Play_Screenview.this.seekrunnable);
        }
    }

    class HideRunnable implements Runnable {
        public void run() {
            Play_Screenview.this.handler.removeCallbacks(Play_Screenview.this.runnable);
        }
    }

    /**
     * Left empty so dragging does not seek on every progress step; the seek happens once, on
     * release.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress is in milliseconds because the max was set to the duration, so it passes
        // straight to seekTo.
        this.videoview.seekTo(seekBar.getProgress());
    }

    /**
     * Returns true only when an active network exists and is connected or connecting; with no
     * active network the result is false.
     */
    public boolean isOnline() {
        NetworkInfo netInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Clears the keep-screen-on flag set in onCreate, releases the video player with suspend, and
     * destroys the interstitials created by initFBInterstitial and showFbFullAd.
     */
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (this.videoview != null) {
            this.videoview.suspend();
            this.videoview.destroyDrawingCache();
        }
        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
        }
        if (this.interstitialAdOld != null) {
            this.interstitialAdOld.destroy();
        }
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Opens the app's own store page through a market URI; when no app can handle it, the
     * ActivityNotFoundException is caught and a toast is shown.
     */
    public void gotoStore() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates the interstitial used by showFBInterstitial with the placement ID from the inter_fb
     * string; all its listener callbacks are empty, so load and display events trigger nothing
     * here.
     */
    private void initFBInterstitial(Context context) {
        interstitialAd = new InterstitialAd(this, context.getResources().getString(R.string.inter_fb));

        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
    }

    /**
     * The null check lets this run before initFBInterstitial without failing.
     */
    private void loadFBInterstitial() {
        // Load an ad
        if (interstitialAd != null)
            interstitialAd.loadAd();
    }

    /**
     * Shows the ad only when it has finished loading; otherwise the call does nothing, so callers
     * can invoke it on every tap.
     */
    public void showFBInterstitial() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds a second interstitial on the same placement with this activity as listener, so the
     * onAdLoaded override shows it as soon as loading completes.
     */
    private void showFbFullAd() {
        interstitialAdOld = new InterstitialAd(this, getString(R.string.inter_fb));
        // Set listeners for the Interstitial Ad
        interstitialAdOld.setAdListener(this);

        // Load an ad
        interstitialAdOld.loadAd();
    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }
}
