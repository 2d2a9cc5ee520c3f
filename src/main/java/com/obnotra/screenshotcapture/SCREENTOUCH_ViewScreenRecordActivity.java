/*
 * Plays one recorded video whose path arrives in the intent, with a seek bar, time labels, a
 * play/pause toggle, share and delete. onCreate binds views through ui, which also starts playback
 * and wires the buttons, then sizes the views and preloads an interstitial. Once the video is
 * prepared, its position is polled on a Handler, and the seek bar works directly in milliseconds.
 * The delete button, the back row and the system back key all leave through onBackPressed, whose
 * target and ad use depend on the CODE extra.
 */
package com.obnotra.screenshotcapture;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class SCREENTOUCH_ViewScreenRecordActivity extends AppCompatActivity {
    /**
     * Plays a recorded screen video and lets the user share or delete it.
     */

    VideoView videoView;
    SeekBar seekBar;
    TextView total, current;
    /**
     * Both hold milliseconds as returned by VideoView.
     */
    long total_duration, current_pos;
    ImageView share, delete, play;
    /**
     * Value of the CODE extra; 1 selects the ad-then-MyCreation exit, and any other value the
     * ScreenRecordActivity exit.
     */
    int code;
    LinearLayout back;
    String videoPath;
    /**
     * Loaded in onCreate so it may be ready by the time the user leaves; on the code 1 path it is
     * replaced after each close.
     */
    InterstitialAd interstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screentouch_activity_view_screen_record);

        // ui must run before the back listener is set, because it assigns back; it also starts
        // playback.
        ui();
        resize();
        loadInterstitial();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void resize() {

        SCREENTOUCH_HelperResizer.getheightandwidth(this);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.linear_layout2), 1009, 1297);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.pause), 114, 114);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.layoutVideoProgress), 1005, 149);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.share_video), 424, 305);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.delete_video), 424, 305);
        SCREENTOUCH_HelperResizer.setSize(findViewById(R.id.iv_back), 45, 45);

        SCREENTOUCH_HelperResizer.setHeight(1080);
        SCREENTOUCH_HelperResizer.setHeight(this, findViewById(R.id.header), 150);
    }

    private void ui() {
        Intent i = getIntent();
        // The same string is parsed as a URI for playback and opened as a File for share and
        // delete, so it has to work as both.
        videoPath = i.getStringExtra("videoPath");
        // Defaults to 0 when absent, which takes the non-ad exit in onBackPressed.
        code = i.getIntExtra("CODE", 0);

        back = findViewById(R.id.back);
        videoView = findViewById(R.id.full_scree_video);
        seekBar = findViewById(R.id.mediacontroller_progress);
        current = findViewById(R.id.time_current);
        total = findViewById(R.id.time);
        share = findViewById(R.id.share_video);
        delete = findViewById(R.id.delete_video);
        play = findViewById(R.id.pause);
        playVideo(videoPath);
        shareVideo();
        deleteVideo();
        setPause();
    }

    public void playVideo(String path) {
        try {

            Uri videoURi = Uri.parse(path);
            videoView.setVideoURI(videoURi);
            videoView.requestFocus();
            // Playback starts only after preparation, so setVideoProgress reads a real duration
            // before the progress loop begins.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {

                    setVideoProgress();
                    videoView.start();
                }
            });


        } catch (Exception e) {
            // The error is only printed; the screen stays open without playback.
            e.printStackTrace();
        }
    }

    //Method to pause video.
    public void setPause() {
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows what the next tap will do: play while paused, pause while
                // playing.
                if (videoView.isPlaying()) {
                    play.setImageResource(R.drawable.play);
                    videoView.pause();
                } else {
                    play.setImageResource(R.drawable.pause);
                    videoView.start();
                }
            }
        });

    }

    public void shareVideo() {

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The authority is the package name plus ".provider". It must match a FileProvider
                // declared for the app, and the file must lie in a path that provider exposes, or
                // getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", new File(videoPath));
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");
                // Lets the app that receives the share read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(intent);
            }
        });

    }

    public void deleteVideo() {
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    File file = new File(videoPath);
                    // If the file is missing, the tap does nothing and the screen stays open.
                    // After a delete, the screen leaves through onBackPressed, so the same ad and
                    // target rules apply. A failed delete keeps the screen open with a message.
                    if (file.exists()) {
                        if (file.delete()) {
                            onBackPressed();
                        } else {
                            Toast.makeText(getApplicationContext(), "Video not deleted", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(SCREENTOUCH_ViewScreenRecordActivity.this.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // With code 1, a ready ad is shown and navigation to MyCreation waits until it closes,
        // then a new ad starts loading; if the ad is not ready, navigation happens at once. Any
        // other code goes to ScreenRecordActivity and finishes this screen.
        if (code == 1) {


            // isLoaded is false while a load is pending or after it failed, so the user never
            // waits on an ad here.
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        SCREENTOUCH_Help.nextwithnew(SCREENTOUCH_ViewScreenRecordActivity.this, SCREENTOUCH_MyCreation.class);

                        // A fresh InterstitialAd replaces the one just shown, since an
                        // interstitial object can be shown only once.
                        loadInterstitial();
                    }
                });
                interstitialAd.show();
            } else {
                SCREENTOUCH_Help.nextwithnew(SCREENTOUCH_ViewScreenRecordActivity.this, SCREENTOUCH_MyCreation.class);

            }


        } else {
            SCREENTOUCH_Help.nextwithnew(SCREENTOUCH_ViewScreenRecordActivity.this, SCREENTOUCH_ScreenRecordActivity.class);

            finish();
        }
    }

    public void setVideoProgress() {

        total_duration = videoView.getDuration();
        current_pos = videoView.getCurrentPosition();
        total.setText(timeConversion(total_duration));
        current.setText(timeConversion(current_pos));
        // The maximum equals the duration in milliseconds, so progress and seek positions need no
        // scaling.
        seekBar.setMax((int) total_duration);
        final Handler handler = new Handler();
        // Polls the position every 10 ms to move the seek bar and time label. The loop stops when
        // getCurrentPosition throws IllegalStateException or once this screen is destroyed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    current_pos = videoView.getCurrentPosition();
                    current.setText(timeConversion(current_pos));
                    seekBar.setProgress((int) current_pos);
                    if (!isDestroyed()) {
                        handler.postDelayed(this, 10);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }, 10);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                current_pos = seekBar.getProgress();
                // Seeking happens only when the thumb is released, not on each step of a drag.
                videoView.seekTo((int) current_pos);
            }
        });
    }

    /**
     * Formats milliseconds as mm:ss, or hh:mm:ss from one hour up. For example, 3,725,000 ms gives
     * hrs 1, mns 62 % 60 = 2 and scs 5000 / 1000 = 5, so "01:02:05"; 95,000 ms gives "01:35".
     * Minutes wrap at 60 in both formats.
     */
    public String timeConversion(long value) {
        String videoTime;
        int dur = (int) value;
        int hrs = dur / 3600000;
        int mns = (dur / 60000) % 60;
        int scs = dur % 60000 / 1000;

        if (hrs > 0) {
            videoTime = String.format("%02d:%02d:%02d", hrs, mns, scs);
        } else {
            videoTime = String.format("%02d:%02d", mns, scs);
        }
        return videoTime;
    }

    private void loadInterstitial() {
        // Builds a new ad object for this screen's unit with no listener; onBackPressed attaches
        // one just before showing it.
        interstitialAd = new InterstitialAd(SCREENTOUCH_ViewScreenRecordActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_viewScreenRecord_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }

}
