/*
 * Tests the saved-songs screen, which lists files from the "BirthdayWishesSongsByName" folder on
 * external storage. Each test file is registered with Robolectric's media shadows, so durations
 * and playback are simulated. The main looper is advanced by hand to drive progress updates. Rows
 * are reached through a laid-out RecyclerView, and the player field is read by reflection to check
 * that it stops and is released.
 */
package com.rennoto.birthdaysongwithname.splash_exit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rennoto.birthdaysongwithname.R;
import com.rennoto.birthdaysongwithname.splash_exit.activities.MyCreationActivity;
import com.rennoto.birthdaysongwithname.splash_exit.activities.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MyCreationActivityTest {
    private File folder;

    @Before
    public void setUp() {
        // Only the path is set here; the folder is created by song() or by the test that needs it.
        folder = new File(Environment.getExternalStorageDirectory(), "BirthdayWishesSongsByName");
    }

    /**
     * Writes a file of the given size filled with zeros and registers its duration twice. One
     * entry is for the metadata retriever, keyed by a Uri; the other is for the media player,
     * keyed by the path.
     */
    private File song(String name, int bytes, int durationMs) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(file.getPath())),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file;
    }

    private static View row(RecyclerView list, int position) {
        // Measuring and laying out makes the RecyclerView bind view holders, without which
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // The resource the play/pause drawable was made from tells which icon is shown.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_playpause)).getDrawable()).getCreatedFromResId();
    }

    private static void tick(long ms) {
        // Advances the main looper's clock, so delayed progress updates run as if that much time
        // passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void listsPlaysSeeksSharesDeletesAndBackStops() throws Exception {
        File first = song("a_song.mp3", 2048, 65000);
        song("b_song.mp3", 2048, 3723000);
        // tiny.mp3 at 1024 bytes and notes.txt are both left off the list, so only two rows
        // appear.
        song("tiny.mp3", 1024, 1000);
        song("notes.txt", 2048, 1000);

        MyCreationActivity activity = Robolectric.setupActivity(MyCreationActivity.class);
        Field player = MyCreationActivity.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        RecyclerView list = activity.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("a_song.mp3", text(row(list, 0), R.id.txt_audioname));
        // 65000 ms is 1 minute 5 seconds, so "1:05"; 3723000 ms is 1 h 2 min 3 s, so "1:02:03".
        assertEquals("1:05", text(row(list, 0), R.id.txt_totalduration));
        assertEquals("b_song.mp3", text(row(list, 1), R.id.txt_audioname));
        assertEquals("1:02:03", text(row(list, 1), R.id.txt_totalduration));

        row(list, 0).findViewById(R.id.iv_playpause).performClick();
        tick(2100);
        assertEquals(R.drawable.video_pause, icon(row(list, 0)));
        assertEquals("0:02", text(row(list, 0), R.id.txt_duration));
        // About 2 s of 65 s is just over 3 percent, so the bar reads 3.
        assertEquals(3, ((SeekBar) row(list, 0).findViewById(R.id.seekBar)).getProgress());

        // Starting the second song must stop the first, whose icon returns to play.
        row(list, 1).findViewById(R.id.iv_playpause).performClick();
        tick(1100);
        assertEquals(R.drawable.video_play, icon(row(list, 0)));
        assertEquals(R.drawable.video_pause, icon(row(list, 1)));
        assertEquals("0:01", text(row(list, 1), R.id.txt_duration));

        row(list, 1).findViewById(R.id.iv_playpause).performClick();
        assertEquals(R.drawable.video_play, icon(row(list, 1)));
        SeekBar bar = row(list, 1).findViewById(R.id.seekBar);
        // 50 percent of 3723000 ms is 1861500 ms, or 31 min 1.5 s. While paused that shows as
        // "31:01".
        bar.setProgress(50);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        tick(1000);
        assertEquals("31:01", text(row(list, 1), R.id.txt_duration));

        row(list, 0).findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/*", share.getType());
        assertEquals(Uri.parse("file:///" + first.getPath()), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Birthday Song With Name Created By : https://play.google.com/store/apps/details?id=com.rennoto.birthdaysongwithname",
                share.getStringExtra(Intent.EXTRA_TEXT));

        row(list, 0).findViewById(R.id.imgDelete).performClick();
        // The negative button keeps the file and the row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        tick(0);
        assertTrue(first.exists());
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 0).findViewById(R.id.imgDelete).performClick();
        // The positive button deletes the file, removes its row and shifts b_song.mp3 to position
        // 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        tick(0);
        assertFalse(first.exists());
        assertEquals("b_song.mp3", text(row(list, 0), R.id.txt_audioname));
        assertEquals(1, list.getAdapter().getItemCount());
        // No toast while a song remains.
        assertNull(ShadowToast.getLatestToast());
        row(list, 0).findViewById(R.id.iv_playpause).performClick();
        tick(1000);
        // One more second of play moves 1861500 ms to 1862500 ms, which shows "31:02".
        assertEquals("31:02", text(row(list, 0), R.id.txt_duration));
        // Deleting the last song, while it plays, stops the player and shows the empty-list toast.
        row(list, 0).findViewById(R.id.imgDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        tick(0);
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(((MediaPlayer) player.get(activity)).isPlaying());
        assertEquals("No Audio Found..", ShadowToast.getTextOfLatestToast());

        // Back releases the player, leaving the field null, and opens the home screen.
        activity.onBackPressed();
        assertNull(player.get(activity));
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingOrEmptyFolderListsNothingAndNoDurationShowsZero() throws IOException {
        // First the folder does not exist, then it exists but is empty; both give an empty list.
        assertEquals(0, ((RecyclerView) Robolectric.setupActivity(MyCreationActivity.class).findViewById(R.id.listview)).getAdapter().getItemCount());
        folder.mkdirs();
        assertEquals(0, ((RecyclerView) Robolectric.setupActivity(MyCreationActivity.class).findViewById(R.id.listview)).getAdapter().getItemCount());
        // A file with no duration metadata still lists, with a total of "0:00".
        try (FileOutputStream out = new FileOutputStream(new File(folder, "no_tags.mp3"))) {
            out.write(new byte[2048]);
        }
        RecyclerView list = Robolectric.setupActivity(MyCreationActivity.class).findViewById(R.id.listview);
        assertEquals("0:00", text(row(list, 0), R.id.txt_totalduration));
    }
}
