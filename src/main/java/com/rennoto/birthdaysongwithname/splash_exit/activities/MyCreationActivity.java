/*
 * Lists the MP3 recordings saved under BirthdayWishesSongsByName on external storage and lets the
 * user play, pause, seek, share or delete each one. bindView scans the folder into the static
 * AUDIO_PATHS list, which the adapter reads by position for every row. All rows share one
 * MediaPlayer held by the activity, plus lastPosition naming the row whose file is loaded;
 * starting another row releases the player and makes a new one. While a row is loaded, its
 * holder's handler polls the player every 100 ms to move the timer and seek bar. Back stops
 * playback and starts SplashActivity.
 */
package com.rennoto.birthdaysongwithname.splash_exit.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.NativeAd;
import com.rennoto.birthdaysongwithname.R;
import com.rennoto.birthdaysongwithname.splash_exit.parser.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class MyCreationActivity extends AppCompatActivity {
    /**
     * Absolute paths of the listed files, in sorted order; it is static, so it is cleared before
     * each scan, and every adapter position is an index into it.
     */
    public static ArrayList<String> AUDIO_PATHS = new ArrayList<>();
    AudioAdapter audioAdapter;
    private RecyclerView listview;
    private MediaPlayer mediaPlayer;
    private NativeAd nativeAd;
    private LinearLayout nativeAdContainer;
    private LinearLayout adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        bindView();
    }

    private void bindView() {
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
         ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Cleared first so reopening the screen does not append duplicate paths to the static
        // list.
        AUDIO_PATHS.clear();
        listAllAudios(new File(Environment.getExternalStorageDirectory().getPath() + "/BirthdayWishesSongsByName/"));
        listview = (RecyclerView) findViewById(R.id.listview);
        listview.setLayoutManager(new LinearLayoutManager(this));
        audioAdapter = new AudioAdapter(this);
        listview.setAdapter(audioAdapter);
    }

    /**
     * Scans only the given folder, not its subfolders. Files of 1024 bytes or less are skipped; of
     * the rest, any whose path contains ".mp3" is kept. The final sort puts paths in string order,
     * so the reverse loop does not decide the order shown. A missing folder gives a null listing
     * and leaves the list empty.
     */
    private void listAllAudios(File targetDirectory) {
        File[] fileList = targetDirectory.listFiles();
        if (fileList != null) {
            for (int i = fileList.length - 1; i >= 0; i--) {
                File file = fileList[i];
                String size = file.length() + "";
                Log.d(size, size);

                if (file.length() <= 1024) {
                    Log.e("Invalid Image", "Delete Image");
                } else if (file.toString().contains(".mp3")) {
                    AUDIO_PATHS.add(fileList[i].toString());
                }
                System.out.println(fileList[i].toString());
            }
            Collections.sort(AUDIO_PATHS);
        } else {
            System.out.println("Empty Folder");
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes this activity; the player is then released and
        // SplashActivity started in its place.
        super.onBackPressed();
        if (audioAdapter != null)
            audioAdapter.stopPlayer();
        startActivity(new Intent(MyCreationActivity.this, SplashActivity.class));

    }

    public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioListViewHolder> {
        /**
         * Last values polled from the player, shared by all rows and used to redraw the loaded row
         * when it is rebound.
         */
        long currentDuration, totalDuration;
        Context context;
        /**
         * Most recently bound holder; stopPlayer uses it to cancel that row's polling.
         */
        AudioListViewHolder holder;
        /**
         * Row whose file is loaded in mediaPlayer; -1 means none.
         */
        private int lastPosition = -1;

        public AudioAdapter(Context context1) {
            context = context1;
            // This first player has no data source; the first play tap sees lastPosition -1, so
            // this player is stopped, released and replaced with one for that row.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        }

        @Override
        public AudioListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AudioListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final AudioListViewHolder holder_item, final int position) {
            this.holder=holder_item;
            // The row label is the part of the path after the last slash, e.g. "/x/song.mp3" gives
            // "song.mp3".
            String fileName = AUDIO_PATHS.get(position).substring(AUDIO_PATHS.get(position).lastIndexOf("/") + 1);

            holder_item.txt_audioname.setText(fileName);
            MediaMetadataRetriever m = new MediaMetadataRetriever();
            // Duration metadata is read synchronously on every bind, so each row shows its length
            // even when its file is not loaded in the player.
            m.setDataSource(context, Uri.parse(AUDIO_PATHS.get(position)));
            // Duration metadata is an int of milliseconds; a file without it shows 0:00.
            String duration = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try {
                m.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            int durationMs = duration == null ? 0 : Integer.parseInt(duration);
            String time = Utils.milliSecondsToTimer(durationMs);
            holder_item.txt_totalduration.setText(time);
            Log.e("time", time);
            // A fresh Handler is made on each bind; the update task reposts itself through the
            // holder's handler.
            holder_item.handler = new Handler();



            holder_item.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AlertDialog.Builder ab=new AlertDialog.Builder(MyCreationActivity.this);
                    ab.setMessage("Are you sure you want delete this?");
                    ab.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The file is removed from disk first and then from AUDIO_PATHS,
                            // keeping the list and the folder in step.
                            File file=new File(AUDIO_PATHS.get(position));
                            if(file.exists()){
                                file.delete();
                            }
                            // position was captured at bind time. notifyDataSetChanged() rebinds
                            // every row so later clicks use fresh positions. Deleting the loaded
                            // row stops it; deleting a row above it moves it up one.
                            AUDIO_PATHS.remove(position);
                            if (position == lastPosition) {
                                mediaPlayer.stop();
                                lastPosition = -1;
                            } else if (position < lastPosition) {
                                lastPosition--;
                            }
                            audioAdapter.notifyDataSetChanged();
                            if(AUDIO_PATHS.size()==0)
                            {
                                Toast.makeText(MyCreationActivity.this,"No Audio Found..",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    ab.setNegativeButton("NO", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    ab.show();

                }
            });






            holder_item.iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("audio/*");
                    share.putExtra(Intent.EXTRA_TEXT, Utils.app_name + " Created By : " + Utils.app_link + getPackageName());
                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + AUDIO_PATHS.get(position)));
                    startActivity(Intent.createChooser(share, "Share Audio"));
                }
            });

            holder_item.iv_playpause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Four cases: not playing and another or no row loaded (load this file and
                    // start), not playing on this row (resume), playing another row (switch to
                    // this one), playing this row (pause). E.g. with row 2 playing, tapping row 5
                    // releases the old player, rebinds row 2 to its play icon, sets lastPosition
                    // to 5 and prepares row 5's file.
                    if (!mediaPlayer.isPlaying()) {
                        holder_item.iv_playpause.setImageResource(R.drawable.video_pause);
                        if (lastPosition != position) {
                            mediaPlayer.stop();
                            // The old player is released and replaced rather than reset;
                            // notifyItemChanged on the old row rebinds it so it shows the play
                            // icon and a zeroed timer.
                            mediaPlayer.release();
                            if (lastPosition > -1) {
                                notifyItemChanged(lastPosition);
                            }
                            lastPosition = position;
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            try {
                                mediaPlayer.setDataSource(AUDIO_PATHS.get(position));
                                // prepareAsync returns at once; playback and polling begin only in
                                // onPrepared. On IOException lastPosition is reset to -1 so the
                                // next tap tries to load the file again.
                                mediaPlayer.prepareAsync();
                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        mediaPlayer.start();
                                        // Updating progress bar
                                        holder_item.handler.postDelayed(holder_item.mUpdateTimeTask, 100);
                                    }
                                });

                            } catch (IOException e) {
                                e.printStackTrace();
                                lastPosition = -1;
                                holder_item.iv_playpause.setImageResource(R.drawable.video_play);
                            }
                        } else {
                            // Same row, paused: playback resumes from where it stopped and polling
                            // restarts.
                            mediaPlayer.start();
                            holder_item.handler.postDelayed(holder_item.mUpdateTimeTask, 100);
                        }
                    } else {
                        // Polling stops on this row before either switching to it or pausing it.
                        holder_item.handler.removeCallbacks(holder_item.mUpdateTimeTask);

                        if (lastPosition != position) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            notifyItemChanged(lastPosition);
                            lastPosition = position;
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            try {
                                mediaPlayer.setDataSource(AUDIO_PATHS.get(position));
                                mediaPlayer.prepareAsync();
                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        mediaPlayer.start();
                                        // Updating progress bar
                                        holder_item.handler.postDelayed(holder_item.mUpdateTimeTask, 100);
                                    }
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                                lastPosition = -1;
                                holder_item.iv_playpause.setImageResource(R.drawable.video_play);
                                return;
                            }
                            holder_item.iv_playpause.setImageResource(R.drawable.video_pause);
                            return;
                        }
                        // Same row, playing: pausing keeps the play position, so the next tap
                        // resumes from it.
                        holder_item.iv_playpause.setImageResource(R.drawable.video_play);
                        mediaPlayer.pause();
                    }

                }
            });
            holder_item.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    holder_item.handler.removeCallbacks(holder_item.mUpdateTimeTask);

                    // The drag position is converted by Utils.progressToTimer against the loaded
                    // file's duration and applied to mediaPlayer; polling is halted during the
                    // seek and restarted after it.
                    int currentPosition = Utils.progressToTimer(seekBar.getProgress(), mediaPlayer.getDuration());
                    mediaPlayer.seekTo(currentPosition);
                    // update timer progress again
                    holder_item.handler.postDelayed(holder_item.mUpdateTimeTask, 100);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
                }
            });
            // The loaded row is redrawn from the last polled durations so a rebind keeps its
            // timer; every other row is reset to zero with the play icon.
            if (lastPosition == position) {
                holder_item.iv_playpause.setImageResource(R.drawable.video_pause);
                holder_item.txt_totalduration.setText(Utils.milliSecondsToTimer(totalDuration));
                holder_item.txt_duration.setText(Utils.milliSecondsToTimer(currentDuration));
            } else {
                holder_item.txt_duration.setText(Utils.milliSecondsToTimer(0));
                holder_item.seekBar.setProgress(0);
                holder_item.iv_playpause.setImageResource(R.drawable.video_play);
            }

        }

        @Override
        public int getItemCount() {
            // Counts AUDIO_PATHS directly, so removing a path before notifyDataSetChanged keeps
            // the count right.
            return AUDIO_PATHS.size();
        }

        /**
         * Releasing and nulling mediaPlayer ends polling on every row, since the update task does
         * nothing and does not reschedule once the player is null; the pending task on the last
         * bound holder is also removed.
         */
        public void stopPlayer() {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if(holder!=null) {
                if(holder.handler!=null) {
                    holder.handler.removeCallbacks(holder.mUpdateTimeTask);
                }
            }



        }
        public void removehandler(){

        }
        class AudioListViewHolder extends RecyclerView.ViewHolder {
            TextView txt_audioname, txt_duration, txt_totalduration;
            ImageView iv_share, iv_playpause, imgDelete;
            SeekBar seekBar;
            Handler handler;
            Runnable mUpdateTimeTask;
            public AudioListViewHolder(View itemView) {
                super(itemView);
                txt_audioname = (TextView) itemView.findViewById(R.id.txt_audioname);
                txt_duration = (TextView) itemView.findViewById(R.id.txt_duration);
                txt_totalduration = (TextView) itemView.findViewById(R.id.txt_totalduration);

                imgDelete = (ImageView) itemView.findViewById(R.id.imgDelete);
                iv_share = (ImageView) itemView.findViewById(R.id.iv_share);
                iv_playpause = (ImageView) itemView.findViewById(R.id.iv_playpause);
                seekBar = (SeekBar) itemView.findViewById(R.id.seekBar);
                // Runs every 100 ms while this holder shows the loaded row, checked by comparing
                // getAdapterPosition with lastPosition. Once the holder is recycled to another
                // row, it stops itself and zeroes the labels and bar instead of drawing another
                // file's progress.
                mUpdateTimeTask = new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null) {
                            totalDuration = mediaPlayer.getDuration();
                            currentDuration = mediaPlayer.getCurrentPosition();
                            if (lastPosition == getAdapterPosition()) {
                                txt_totalduration.setText( Utils.milliSecondsToTimer(totalDuration));
                                txt_duration.setText( Utils.milliSecondsToTimer(currentDuration));
                                // Utils.getProgressPercentage turns the position and duration into
                                // the seek bar's progress value; the int cast drops any fraction.
                                int progress = (int) Utils.getProgressPercentage(currentDuration, totalDuration);
                                seekBar.setProgress(progress);

                                handler.postDelayed(this, 100);
                            } else {
                                handler.removeCallbacks(mUpdateTimeTask);
                                txt_totalduration.setText(Utils.milliSecondsToTimer(0));
                                txt_duration.setText(Utils.milliSecondsToTimer(0));
                                seekBar.setProgress(0);
                            }
                        }
                    }
                };
            }
        }
    }
}
