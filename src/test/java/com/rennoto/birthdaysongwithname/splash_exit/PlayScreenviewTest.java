/*
 * Tests the song playback screen, which is opened with an "audiopath" extra and a "fromList" flag.
 * The test drives Robolectric's VideoView shadow by hand: it sets a duration, fires the prepared,
 * completion and error listeners, and advances the main looper. This checks that the seek bar and
 * the video position follow each other. It also covers sharing, going home, opening the store and
 * the online check.
 */
package com.rennoto.birthdaysongwithname.splash_exit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.rennoto.birthdaysongwithname.R;
import com.rennoto.birthdaysongwithname.splash_exit.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayScreenviewTest {

    /**
     * fromList=false means the song has just been made, which the screen announces with a toast.
     */
    private static Play_Screenview open(String path, boolean fromList) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Play_Screenview.class)
                .putExtra("audiopath", path).putExtra("fromList", fromList);
        return Robolectric.buildActivity(Play_Screenview.class, intent).setup().get();
    }

    private static int background(View button) {
        // Identifies the button's icon by the resource its background was made from.
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    @Test
    public void playsPausesSeeksCompletesSharesAndGoesBack() throws Exception {
        // A real temporary file, because the title is shown only for a file that exists.
        File song = File.createTempFile("song", ".mp3");
        Play_Screenview screen = open(song.getPath(), false);
        assertEquals("Your song has been created\nCheck your application folder", ShadowToast.getTextOfLatestToast());
        assertEquals(song.getPath(), ((TextView) screen.findViewById(R.id.tvVideoTitle)).getText().toString());

        VideoView video = screen.findViewById(R.id.vvScreen);
        ShadowVideoView player = shadowOf(video);
        assertEquals(song.getPath(), player.getVideoPath());
        player.setDuration(90000);
        // The screen uses the duration only once it is prepared, so it is set first.
        player.getOnPreparedListener().onPrepared(null);
        SeekBar bar = screen.findViewById(R.id.sbVideo);
        // Set before playing, so playback must start at the bar's 1000 ms.
        bar.setProgress(1000);

        View play = screen.findViewById(R.id.btn_PlayVideo_ViewVideo);
        play.performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.ivScreen).getVisibility());
        assertEquals(View.VISIBLE, video.getVisibility());
        assertTrue(video.isPlaying());
        assertEquals(1000, video.getCurrentPosition());
        assertEquals(R.drawable.video_pause, background(play));
        video.seekTo(4000);
        // After half a second of looper time, the bar has caught up with the seek to 4000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(4000, bar.getProgress());

        play.performClick();
        assertFalse(video.isPlaying());
        assertEquals(R.drawable.video_play, background(play));
        bar.setProgress(30000);
        // Releasing the bar seeks the video to its value, here 30000 ms, even while paused.
        screen.onStopTrackingTouch(bar);
        assertEquals(30000, video.getCurrentPosition());

        // Completion resets the bar to 0 and shows the still image in place of the video.
        player.getOnCompletionListener().onCompletion(null);
        assertEquals(0, bar.getProgress());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivScreen).getVisibility());
        assertEquals(View.GONE, video.getVisibility());
        // Any error shows the same toast.
        player.getOnErrorListener().onError(null, 1, 0);
        assertEquals("Video Player Not Supproting", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.btn_Share_ViewAudio).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/*", share.getType());
        assertEquals(Uri.parse("file:///" + song.getPath()), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Birthday Song With Name Created By : https://play.google.com/store/apps/details?id=com.rennoto.birthdaysongwithname",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Back starts the home screen with the "isad" extra set to true and finishes this screen.
        screen.findViewById(R.id.btn_Back_ViewVideo).performClick();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("isad", false));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fromListShowsNoToastAndMissingFileBlankTitle() {
        // From the list no toast is shown, and a path with no file leaves the title empty.
        Play_Screenview screen = open("/no/such/song.mp3", true);
        assertNull(ShadowToast.getLatestToast());
        assertEquals("", ((TextView) screen.findViewById(R.id.tvVideoTitle)).getText().toString());
    }

    @Test
    public void gotoStoreOpensMarketOrToastsAndIsOnlineFollowsNetwork() {
        Play_Screenview screen = open("/no/such/song.mp3", true);
        screen.gotoStore();
        assertEquals("market://details?id=com.rennoto.birthdaysongwithname", shadowOf(screen).getNextStartedActivity().getDataString());
        // From here unresolvable intents fail, so the second call falls back to the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        screen.gotoStore();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());

        assertTrue(screen.isOnline());
        // isOnline turns false once the active network is cleared.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(screen.isOnline());
    }
}
