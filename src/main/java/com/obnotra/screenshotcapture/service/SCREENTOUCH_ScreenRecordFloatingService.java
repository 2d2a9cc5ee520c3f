/*
 * Runs a foreground service that keeps a draggable floating widget over other apps and records the
 * whole screen to an MP4 file through a MediaProjection, a VirtualDisplay and a MediaRecorder.
 * onCreate builds the notification, the overlay and a broadcast receiver, and onStartCommand
 * stores the projection grant that recording later needs. Taps on the widget and the
 * notification's record button both lead to startScreenRecording, which alternates between
 * starting and stopping by the static recordToggle flag. Starting runs onStartRecord, then
 * initRecorder, createVirtualDisplay and start; stopping runs onStopRecord, which releases
 * everything through stopScreenSharing and destroyMediaProjection and then opens the viewer with
 * the file path. Pause and resume are shared by the widget button and a notification broadcast
 * through checkPause and timeWhenStopped.
 */
package com.obnotra.screenshotcapture.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.obnotra.screenshotcapture.R;
import com.obnotra.screenshotcapture.SCREENTOUCH_HelperResizer;
import com.obnotra.screenshotcapture.SCREENTOUCH_MainActivity;
import com.obnotra.screenshotcapture.SCREENTOUCH_ScreenRecordActivity;
import com.obnotra.screenshotcapture.SCREENTOUCH_ViewScreenRecordActivity;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class SCREENTOUCH_ScreenRecordFloatingService extends Service {
    /**
     * floatingView is the overlay added in onCreate; the drag-to-close path sets it to null after
     * removing it, which is how onDestroy knows not to remove it a second time.
     */
    View collapsedView, expandedView, expandedView2, floatingView;
    WindowManager windowManager;
    /**
     * X_Axis and Y_Axis hold the overlay position at ACTION_DOWN, and TouchX and TouchY the raw
     * finger position then; ACTION_MOVE adds the finger's offset from that point to the stored
     * position.
     */
    int X_Axis,Y_Axis;
    float TouchX,TouchY;
    /**
     * Wall-clock time of the last ACTION_DOWN on the logo; a release less than 250 ms later counts
     * as a tap.
     */
    private long startClickTime;
    private MediaProjectionManager mProjectionManager;
    /**
     * Non-null only while a projection is held; being null also decides whether the close target
     * appears during a drag and whether onStartRecord builds a new session.
     */
    private MediaProjection mMediaProjection;
    private MediaProjectionCallback mMediaProjectionCallback;
    private VirtualDisplay mVirtualDisplay;
    private ToggleButton mToggleButton;
    String TAG = "Media Projection";
    public static final String CHANNEL_ID = "ForegroundServiceChannel";
    ImageView mMainCloseView;
    /**
     * True while the three action buttons are hidden; each tap flips it, and both branches of
     * startScreenRecording set it back to true because they hide the buttons.
     */
    boolean createToggle = true;
    /**
     * True while recording runs or nothing records, so the next pause press pauses; false while
     * the recorder is paused, so the next press resumes.
     */
    boolean checkPause = true;
    /**
     * Real display size in pixels, set in onCreate; used for the edge snap, the close-target hit
     * test, the virtual display and the video frame size.
     */
    private static int DISPLAY_WIDTH;
    private static int DISPLAY_HEIGHT;
    private MediaRecorder mMediaRecorder;
    WindowManager.LayoutParams params, closeParams;

    View closeView;
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }
    AudioManager audioManager;
    WindowManager window;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Display density in dpi, passed to the virtual display so it renders at the device's scale.
     */
    private int mScreenDensity;
    /**
     * True when no recording runs; startScreenRecording flips it on every call. Being static it
     * outlives this instance, which is why onDestroy sets it back to true.
     */
    public static boolean recordToggle = true;
    ImageView start_screen_recording, go_to_home, logo_icon,gotoBack;
    Chronometer timer;
    ImageView pausePlay;
    RemoteViews remoteViews;
    Button playPauseNotification;
    NotificationManager notificationManager;
    Notification notification;
    FrameLayout logoFramLayout;
    SharedPreferences screenRecordSettingValue;
    /**
     * Guards startTime and stopTime so the chronometer is not restarted or stopped twice.
     */
    boolean isRunning;
    /**
     * Elapsed time at pause, stored as a negative number of milliseconds: base 10,000 and pause at
     * 15,000 gives -5,000; resuming at 20,000 sets base 15,000, so the chronometer again shows 5
     * seconds.
     */
    long timeWhenStopped = 0;
    /**
     * Set to "START" once the recorder starts and "STOP" once it stops; onStopRecord acts only on
     * "START", so a second stop, such as the one in onDestroy, does nothing.
     */
    String startStop = "";

    /**
     * Plain file path of the current recording, built in initRecorder and passed to the viewer
     * activity.
     */
    private String videoUri = "";
    RelativeLayout Layout_Collapsed;
    int requestCode;
    int resultCode;
    Intent data;

    /**
     * Each start command reapplies the widget visibility from the "DisplayFloatingValue"
     * preference, whose default is shown. Because the service returns START_NOT_STICKY, the system
     * does not recreate it with a null intent after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // resultCode defaults to -1, the value of Activity.RESULT_OK. data is the projection grant
        // later used by onStartRecord; a command without it (the floating switch) keeps the old one.
        requestCode = intent.getIntExtra("requestCode", SCREENTOUCH_ScreenRecordActivity.REQUEST_SCREENSHOT);
        resultCode= intent.getIntExtra("resultCode", -1);
        if (intent.hasExtra("data")) data = intent.getParcelableExtra("data");
        boolean screenRecordingFloating = screenRecordSettingValue.getBoolean("DisplayFloatingValue", true);

        if (screenRecordingFloating) {
            floatingView.setVisibility(View.VISIBLE);
        } else {
            floatingView.setVisibility(View.INVISIBLE);
        }

        return START_NOT_STICKY;
    }

    /**
     * Runs once per instance before any onStartCommand; onStartCommand relies on
     * screenRecordSettingValue and floatingView being set here.
     */
    @Override
    public void onCreate() {

        super.onCreate();
        screenRecordSettingValue = getApplicationContext().getSharedPreferences("SCREENRECORDSETTINGCODE", Context.MODE_PRIVATE);
        remoteViews = new RemoteViews(getPackageName(), R.layout.screentouch_screenrecord_notification_view);
        createNotificationChannel();

        // Each notification button sends a broadcast limited to this package to the receiver
        // registered below; the request codes 0, 1 and 2 keep the three PendingIntents apart.
        Intent closeIntent = new Intent("SCREEN_RECORDING_SERVICE_CLOSE");
        closeIntent.setPackage(getPackageName());
        closeIntent.putExtra("toastMessage", "close_service");
        PendingIntent closePendingIntent = PendingIntent.getBroadcast(this, 0, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.close_sr_notification_service, closePendingIntent);

        Intent recordIntent = new Intent("SCREEN_RECORDING_SERVICE");
        recordIntent.setPackage(getPackageName());
        recordIntent.putExtra("toastMessage", "screen_record_service");
        PendingIntent recordPendingIntent = PendingIntent.getBroadcast(this, 1, recordIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.screen_shot_notification, recordPendingIntent);

        Intent settingIntent = new Intent("SCREENRECORD_SETTING_SERVICE");
        settingIntent.setPackage(getPackageName());
        settingIntent.putExtra("toastMessage", "setting_service");
        PendingIntent settingPendingIntent = PendingIntent.getBroadcast(this, 2, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.setting_notification, settingPendingIntent);

        // Built once and re-posted with id 2 after every RemoteViews change; using the same id as
        // startForeground makes each update replace the foreground notification instead of adding
        // a new one.
        notification = new NotificationCompat.Builder(this, CHANNEL_ID).setSmallIcon(R.drawable.icon_video).setContent(remoteViews).setVibrate(null).build();
        notificationManager = getSystemService(NotificationManager.class);
        startForeground(2, notification);

        IntentFilter filter = new IntentFilter();
        filter.addAction("SCREEN_RECORDING_SERVICE_CLOSE");
        filter.addAction("SCREEN_RECORDING_SERVICE");
        filter.addAction("SCREENRECORD_SETTING_SERVICE");
        // RECEIVER_NOT_EXPORTED lets only broadcasts from this app reach the receiver, which the
        // setPackage calls above match.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        floatingView = LayoutInflater.from(this).inflate(R.layout.screentouch_floating_widget_screen_recode, null);
        timer = floatingView.findViewById(R.id.timer);
        // The "%s" format shows just the elapsed time; the base is reset again by startTime when a
        // recording begins.
        timer.setFormat("%s");
        timer.setBase(SystemClock.elapsedRealtime());

        // From Android O overlays must use TYPE_APPLICATION_OVERLAY, earlier versions TYPE_PHONE;
        // either needs the draw-over-other-apps permission, and FLAG_NOT_FOCUSABLE sends key input
        // to the app underneath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        } else {
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        }
        // Specify the view position
        params.gravity = Gravity.TOP | Gravity.LEFT;        //Initially view will be added to top-left corner
        // With top-left gravity, x and y are pixel offsets from the screen's top-left corner.
        params.x = 0;
        params.y = 100;
         windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(floatingView, params);
        pausePlay = floatingView.findViewById(R.id.play_pause_recording);
        start_screen_recording = floatingView.findViewById(R.id.start_screen_recording);
        go_to_home = floatingView.findViewById(R.id.go_to_home);
        logo_icon = floatingView.findViewById(R.id.Logo_Icon);
        Layout_Collapsed = floatingView.findViewById(R.id.Layout_Collapsed);
        logoFramLayout = floatingView.findViewById(R.id.framLayout);

        SCREENTOUCH_HelperResizer.getheightandwidth(this);
        SCREENTOUCH_HelperResizer.setSize(pausePlay, 83, 83);
        SCREENTOUCH_HelperResizer.setSize(start_screen_recording, 83, 83);
        SCREENTOUCH_HelperResizer.setSize(go_to_home, 83, 83);
        SCREENTOUCH_HelperResizer.setSize(logo_icon, 156, 156);
        SCREENTOUCH_HelperResizer.setSize(timer, 156, 156);

        // Dragging, tapping and drag-to-close are all handled on the logo; returning true from
        // ACTION_DOWN is what makes the later MOVE and UP events arrive here.
        floatingView.findViewById(R.id.Logo_Icon).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startClickTime = Calendar.getInstance().getTimeInMillis();
                        //remember the initial position.
                        X_Axis = params.x;
                        Y_Axis = params.y;
                        // The close target is added only while no projection is held, so a drag
                        // during a recording cannot close the service.
                        if (mMediaProjection == null) {
                            createClosingWindow();
                        }
                        //get the touch location
                        TouchX = event.getRawX();
                        TouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Only the press time decides a tap; a quick drag under 250 ms also
                        // toggles the buttons.
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;

                        if (mMediaProjection == null) {
                            // Close-target hit test on the widget's top-left corner. On a 1080 by
                            // 2400 display, x must lie between 480 and 560 and y between 2050 and
                            // 2370 plus the close view's height.
                            if ((params.x >= DISPLAY_WIDTH / 2 - 60) && (params.x <= DISPLAY_WIDTH / 2 + 20) && (params.y >= DISPLAY_HEIGHT - 350) && (params.y <= DISPLAY_HEIGHT - 110 + closeView.getHeight() + 80)) {
                                //close the service and remove the views from the window
                                windowManager.removeView(floatingView);
                                windowManager.removeView(closeView);
                                floatingView = null;
                                stopSelf();
                                SCREENTOUCH_ScreenRecordActivity.toggleButton.setChecked(false);
                                return true;
                            }
                            // Outside the target, the close view is removed in a task posted to
                            // the main looper, after the current touch handling finishes.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    windowManager.removeView(closeView);
                                }
                            });
                        }

                        // Snaps to the nearer side: on a 1080-pixel-wide screen a release at x 600
                        // is past 540, so x becomes 1080; a release at x 300 goes to 0.
                        if (params.x > DISPLAY_WIDTH / 2) {
                            params.x = DISPLAY_WIDTH;
                            windowManager.updateViewLayout(floatingView, params);
                        } else {
                            // Sets x to 0, the left edge.
                            params.x = params.x - params.x;
                            windowManager.updateViewLayout(floatingView, params);
                        }

                        // A tap shows or hides the home, start and pause buttons according to
                        // createToggle.
                        if (clickDuration < 250) {
                            if (createToggle) {
                                createToggle = false;

                                go_to_home.setVisibility(View.VISIBLE);
                                start_screen_recording.setVisibility(View.VISIBLE);
                                pausePlay.setVisibility(View.VISIBLE);
                            } else {
                                createToggle = true;

                                go_to_home.setVisibility(View.INVISIBLE);
                                start_screen_recording.setVisibility(View.INVISIBLE);
                                pausePlay.setVisibility(View.INVISIBLE);
                            }
                        }
                        Log.e("param x,y", params.x + " , " + params.y);
                        // A nonzero x means the widget sits on the right edge, so the start button
                        // stays on the left, vertically centred, and the logo frame sits after it,
                        // with pause above the logo and home below it, opening the buttons toward
                        // the screen.
                        if (params.x != 0) {

                            RelativeLayout.LayoutParams pauseLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            RelativeLayout.LayoutParams startLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            RelativeLayout.LayoutParams gotoHomeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            RelativeLayout.LayoutParams logoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            pauseLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            pausePlay.setLayoutParams(pauseLayoutParams);

                            textLayoutParams.addRule(RelativeLayout.BELOW, pausePlay.getId());
                            textLayoutParams.addRule(RelativeLayout.END_OF, start_screen_recording.getId());
                            textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            logoFramLayout.setLayoutParams(textLayoutParams);

                            startLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                            start_screen_recording.setLayoutParams(startLayoutParams);

                            gotoHomeLayoutParams.addRule(RelativeLayout.BELOW, logoFramLayout.getId());
                            gotoHomeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            go_to_home.setLayoutParams(gotoHomeLayoutParams);
                        } else {

                            RelativeLayout.LayoutParams pauseLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            RelativeLayout.LayoutParams startLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            RelativeLayout.LayoutParams gotoHomeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            RelativeLayout.LayoutParams logoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            pauseLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            pausePlay.setLayoutParams(pauseLayoutParams);

                            textLayoutParams.addRule(RelativeLayout.BELOW, pausePlay.getId());
                            textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                            logoFramLayout.setLayoutParams(textLayoutParams);

                            startLayoutParams.addRule(RelativeLayout.END_OF, logoFramLayout.getId());
                            startLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            start_screen_recording.setLayoutParams(startLayoutParams);

                            gotoHomeLayoutParams.addRule(RelativeLayout.BELOW, logoFramLayout.getId());
                            gotoHomeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            go_to_home.setLayoutParams(gotoHomeLayoutParams);
                        }

                        // Returning false from ACTION_UP lets the event continue to other
                        // handlers.
                        return false;
                    // Example: down with params at (0, 100) and the finger at (20, 200), moved to
                    // (150, 260), gives a new position of (130, 160).
                    case MotionEvent.ACTION_MOVE:
                        //Calculate the X and Y coordinates of the view.
                        int movedX = Math.round(event.getRawX() - TouchX);
                        int movedY = Math.round(event.getRawY() - TouchY);

                        //Update the layout with new X & Y coordinates
                        params.x = X_Axis + movedX;
                        params.y = Y_Axis + movedY;

                        // Vibrates for 100 ms on every move event that lands inside the close
                        // target, so it repeats while the finger keeps moving there.
                        if (mMediaProjection == null) {
                            if ((params.x >= DISPLAY_WIDTH / 2 - 60) && (params.x <= DISPLAY_WIDTH / 2 + 20) && (params.y >= DISPLAY_HEIGHT - 350) && (params.y <= DISPLAY_HEIGHT - 110 + closeView.getHeight() + 80)) {
                                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                vibrator.vibrate(100);
                            }
                        }
                        //Update the layout with new X & Y coordinates
                        windowManager.updateViewLayout(floatingView, params);
                        return true;
                    // A cancelled gesture takes the close target down, since no ACTION_UP will
                    // come to remove it.
                    case MotionEvent.ACTION_CANCEL:
                        if (mMediaProjection == null) {
                            windowManager.removeView(closeView);
                        }
                        return false;
                }
                return false;
            }
        });


        // When nothing records, the pause button carries the home image set by the stop branch and
        // opens the main activity; during a recording it pauses or resumes by checkPause.
        pausePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkPause) {

                    if (mMediaRecorder != null) {
                        checkPause = false;

                        mMediaRecorder.pause();
                        pausePlay.setImageResource(R.drawable.play_img);
                        // Saves the elapsed time before stopping the chronometer, so the resume
                        // below can restore it.
                        timeWhenStopped = timer.getBase() - SystemClock.elapsedRealtime();
                        timer.stop();
                        // The notification's setting button shows the resume image while paused;
                        // RemoteViews changes reach the shade only through the notify call that
                        // follows.
                        remoteViews.setImageViewResource(R.id.setting_notification, R.drawable.effect_noti_resume);
                        notificationManager.notify(2, notification);
                    } else {

                        Intent i = new Intent(getApplicationContext(), SCREENTOUCH_MainActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                } else {
                    if (mMediaRecorder != null) {
                        checkPause = true;
                        mMediaRecorder.resume();
                        pausePlay.setImageResource(R.drawable.pause_img);
                        // Moves the base forward by the paused time, so the chronometer continues
                        // from where it stopped.
                        timer.setBase(SystemClock.elapsedRealtime() + timeWhenStopped);
                        timer.start();
                        remoteViews.setImageViewResource(R.id.setting_notification, R.drawable.effect_noti_pause);
                        notificationManager.notify(2, notification);

                    }
                }
            }
        });

        // The same button starts or stops, depending on recordToggle.
        floatingView.findViewById(R.id.start_screen_recording).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScreenRecording();
            }
        });

        // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK; CLEAR_TOP
        // reuses an existing instance in its task.
        floatingView.findViewById(R.id.go_to_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), SCREENTOUCH_ScreenRecordActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

        // getRealSize includes the system bars, so the virtual display and video frame cover the
        // entire physical screen.
        window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();
        window.getDefaultDisplay().getMetrics(metrics);
        mScreenDensity = metrics.densityDpi;

        Point size = new Point();
        window.getDefaultDisplay().getRealSize(size);
        DISPLAY_WIDTH = size.x;
        DISPLAY_HEIGHT = size.y;

        mProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

    }

    /**
     * Toggles between start and stop by recordToggle. The flag is flipped before onStartRecord
     * runs, so the failure call inside the start branch takes the stop branch instead of retrying.
     */
    public void startScreenRecording() {
        if (recordToggle) {
            recordToggle = false;
            checkPause = true;
            timer.setVisibility(View.VISIBLE);
            // The chronometer starts before the recorder does; on failure the stop branch stops it
            // again.
            startTime();
            onStartRecord();
            // A recorder that could not be prepared is left null; the stop branch then puts the
            // widget and the notification back to idle.
            if (mMediaRecorder == null) {
                startScreenRecording();
                return;
            }

            // Both outcomes hide the three buttons, so the next tap must show them.
            createToggle = true;

            // The logo shows the recording image and the start button its stop state while
            // recording runs.
            logo_icon.setImageResource(R.drawable.video_floting_btn_text);
            go_to_home.setVisibility(View.INVISIBLE);
            start_screen_recording.setVisibility(View.INVISIBLE);
            start_screen_recording.setImageResource(R.drawable.start_recording_unpress);

            pausePlay.setVisibility(View.INVISIBLE);
            pausePlay.setImageResource(R.drawable.pause_img);

            // In the notification the record button becomes stop and the setting button becomes
            // pause.
            remoteViews.setImageViewResource(R.id.screen_shot_notification, R.drawable.effect_noti_stop);
            remoteViews.setImageViewResource(R.id.setting_notification, R.drawable.effect_noti_pause);
            notificationManager.notify(2, notification);

        } else {
            // On the stop path onStopRecord does nothing unless the recorder really started, so
            // this branch also serves to reset the widget after a failed start.
            recordToggle = true;
            timer.setVisibility(View.INVISIBLE);
            stopTime();
            onStopRecord();
            createToggle = true;

            logo_icon.setImageResource(R.drawable.video_floting_btn);
            go_to_home.setVisibility(View.INVISIBLE);
            start_screen_recording.setVisibility(View.INVISIBLE);
            start_screen_recording.setImageResource(R.drawable.start_recording_press);

            pausePlay.setVisibility(View.INVISIBLE);
            // While idle the pause button shows the home image, matching its click handler, which
            // opens the main activity when there is no recorder.
            pausePlay.setImageResource(R.drawable.effect_home);
            remoteViews.setImageViewResource(R.id.screen_shot_notification, R.drawable.effect_notification_sr);
            remoteViews.setImageViewResource(R.id.setting_notification, R.drawable.effect_setting_noti);
            notificationManager.notify(2, notification);
        }

    }

    /**
     * Builds a session only when no projection exists; if one is still held, nothing starts and
     * mMediaRecorder keeps its current value.
     */
    private void onStartRecord() {

        if (mMediaProjection == null) {
            mMediaRecorder = new MediaRecorder();
            mMediaProjectionCallback = new MediaProjectionCallback();
            // Uses the resultCode and data saved by onStartCommand (data by the last command that
            // carried it). Recording needs that grant to have arrived first.
            mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
            // A null handler delivers the callback on the calling thread's looper, here the main
            // thread.
            mMediaProjection.registerCallback(mMediaProjectionCallback, null);

            // Get Values From SharedPreferences

            final int recordingQuality = screenRecordSettingValue.getInt("ScreenRecordingQualityName", 720);

            final int videoFrameRate = screenRecordSettingValue.getInt("VideoFrameRateName", 30);
            final boolean audio = screenRecordSettingValue.getBoolean("ScreenRecordingAudio", true);
            if (!initRecorder(recordingQuality, videoFrameRate)) {
                // Nothing records: the recorder and the projection are released, so the next
                // start asks for them again.
                mMediaRecorder.release();
                mMediaRecorder = null;
                destroyMediaProjection();
                Toast.makeText(this, "Recording could not start", Toast.LENGTH_SHORT).show();
                return;
            }
            // The virtual display is created only after prepare, because MediaRecorder.getSurface
            // is valid only once the recorder is prepared.
            mVirtualDisplay = createVirtualDisplay();
            // The recorder starts after the display feeds its surface, so the first frames already
            // contain the screen.
            mMediaRecorder.start();
            // This sets the device microphone mute state, not a recorder setting. The MIC audio
            // source is used either way, and onStopRecord unmutes the microphone.
            if (audioManager != null) {
                if (audio) {
                    audioManager.setMicrophoneMute(false);
                } else {
                    audioManager.setMicrophoneMute(true);
                }
            }
            // Marks a running recording so that onStopRecord will stop and release it.
            startStop = "START";
        }
    }

    /**
     * Stops and releases the recorder first, then the display and the projection, and only then
     * opens the viewer with the file path of the finished recording.
     */
    private void onStopRecord() {
        if (startStop.equals("START")) {
            mMediaRecorder.stop();
            mMediaRecorder.release();
            mMediaRecorder = null;
            startStop = "STOP";
            // The microphone is given back to other apps, whatever the audio setting muted.
            if (audioManager != null) {
                audioManager.setMicrophoneMute(false);
            }
            stopScreenSharing();

            Intent i = new Intent(this, SCREENTOUCH_ViewScreenRecordActivity.class);
            i.putExtra("videoPath", videoUri);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

    /**
     * Mirrors the screen at its real size and density into the recorder's input surface, so every
     * frame drawn on the display is encoded.
     */
    private VirtualDisplay createVirtualDisplay() {
        return mMediaProjection.createVirtualDisplay("MainFragment", DISPLAY_WIDTH, DISPLAY_HEIGHT, mScreenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mMediaRecorder.getSurface(), null /*Callbacks*/, null /*Handler*/);
    }

    /**
     * Returns false only when the IOException is thrown; any other exception raised here reaches
     * the caller. The quality setting only picks the base profile and a bitrate band, because the
     * frame size is overwritten with the display size later.
     */
    private boolean initRecorder(int recordingQuality, int videoFrameRate) {
        try {
            CamcorderProfile camcorderProfile;

            //getting the selected bit-rate
            int selectedvideoBitRate = screenRecordSettingValue.getInt("VideoBitrateName", 25000) * 1000;

            Log.d(TAG, "initRecorder-----------: " + recordingQuality);
            Log.d(TAG, "initRecorder-----------: " + selectedvideoBitRate);

            // A selected quality of 360 uses the 480P profile with its own bitrate band.
            if (recordingQuality == 360) {
                camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);

                // A bitrate inside the band is lowered to the band's floor, any other value is
                // used as stored: 1000 kbps becomes 800,000, while 3000 kbps stays 3,000,000.
                if (selectedvideoBitRate >= 800000 && selectedvideoBitRate <= 1200000) {
                    camcorderProfile.videoBitRate = 800000;
                    Log.d(TAG, "abc-----------: " + 800000);
                } else {
                    camcorderProfile.videoBitRate = screenRecordSettingValue.getInt("VideoBitrateName", 25000) * 1000;
                    Log.d(TAG, "abc out-----------: " + camcorderProfile.videoBitRate);
                }

            } else if (recordingQuality == 480) {
                // Example: a stored 1800 kbps gives 1,800,000, inside 1,600,000 to 2,000,000, so
                // the profile gets 1,600,000.
                camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);

                if (selectedvideoBitRate >= 1600000 && selectedvideoBitRate <= 2000000) {
                    camcorderProfile.videoBitRate = 1600000;
                    Log.d(TAG, "abc-----------: " + 1600000);
                } else {
                    camcorderProfile.videoBitRate = screenRecordSettingValue.getInt("VideoBitrateName", 25000) * 1000;
                    Log.d(TAG, "abc out-----------: " + camcorderProfile.videoBitRate);
                }

            } else if (recordingQuality == 720) {

                // With the defaults, 720 and 25,000,000, the value lies outside the 5,000,000 to
                // 10,000,000 band, so 25,000,000 is used unchanged.
                camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);

                if (selectedvideoBitRate >= 5000000 && selectedvideoBitRate <= 10000000) {
                    camcorderProfile.videoBitRate = 5000000;
                    Log.d(TAG, "abc-----------: " + 5000000);
                } else {
                    camcorderProfile.videoBitRate = screenRecordSettingValue.getInt("VideoBitrateName", 25000) * 1000;
                    Log.d(TAG, "abc out-----------: " + camcorderProfile.videoBitRate);
                }

            } else if (recordingQuality == 1080) {
                // Example: the default 25,000,000 lies inside 16,000,000 to 25,000,000, so the
                // profile gets 16,000,000.
                camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);

                if (selectedvideoBitRate >= 16000000 && selectedvideoBitRate <= 25000000) {
                    camcorderProfile.videoBitRate = 16000000;
                    Log.d(TAG, "abc-----------: " + 16000000);
                } else {
                    camcorderProfile.videoBitRate = screenRecordSettingValue.getInt("VideoBitrateName", 25000) * 1000;
                    Log.d(TAG, "abc out-----------: " + camcorderProfile.videoBitRate);
                }

            } else {
                // Any quality other than 360, 480, 720 or 1080 falls back to the 720P profile and
                // its band.
                camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);

                if (selectedvideoBitRate >= 5000000 && selectedvideoBitRate <= 10000000) {
                    camcorderProfile.videoBitRate = 5000000;
                    Log.d(TAG, "abc-----------: " + 5000000);
                } else {
                    camcorderProfile.videoBitRate = screenRecordSettingValue.getInt("VideoBitrateName", 25000) * 1000;
                    Log.d(TAG, "abc out-----------: " + camcorderProfile.videoBitRate);
                }
            }

            // Frame size is set to the real display size so the encoded video matches the virtual
            // display exactly.
            camcorderProfile.videoFrameHeight = DISPLAY_HEIGHT;
            camcorderProfile.videoFrameWidth = DISPLAY_WIDTH;
            camcorderProfile.videoFrameRate = videoFrameRate;

            // Also stored in kilobits: the default 320 becomes 320,000 bits per second; channels
            // default to 1 and the sample rate to 44100.
            int audioQuality = screenRecordSettingValue.getInt("AudioBitrateName", 320);
            camcorderProfile.audioBitRate = audioQuality * 1000;

            int audioChannel = screenRecordSettingValue.getInt("AudioChannelName", 1);
            int audioSampleRate = screenRecordSettingValue.getInt("AudioSampleRateName", 44100);
            camcorderProfile.audioChannels = audioChannel;
            camcorderProfile.audioSampleRate = audioSampleRate;

            // Sources must be set before setProfile, which applies the output format, encoders and
            // rates from the profile to the recorder.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mMediaRecorder.setProfile(camcorderProfile);

            // A new file name per recording, made unique by the current time in milliseconds,
            // under the directory held in the main activity's static field; a media scan request
            // for it is broadcast before recording.
            videoUri = SCREENTOUCH_MainActivity.pathofScreenRecording + "/Screenrecord_" + System.currentTimeMillis() + ".mp4";
            File file = new File(videoUri);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
            mMediaRecorder.setOutputFile(videoUri);
            mMediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Releases the display and the projection only when a display was created.
     */
    private void stopScreenSharing() {
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            destroyMediaProjection();
        }
    }

    /**
     * The callback is unregistered before stop, so stopping the projection here does not run
     * MediaProjectionCallback.onStop and its call to startScreenRecording.
     */
    private void destroyMediaProjection() {
        if (mMediaProjection != null) {
            mMediaProjection.unregisterCallback(mMediaProjectionCallback);

            mMediaProjection.stop();
            mMediaProjection = null;
        }
    }


    /**
     * Handles the projection being stopped from outside this service. The projection is cleared
     * first, so a running recording ends through the stop branch of startScreenRecording, the
     * second release of the virtual display is harmless, and the destroyMediaProjection that
     * stopScreenSharing calls is a no-op.
     */
    private class MediaProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            mMediaProjection = null;
            if (!recordToggle) {
                startScreenRecording();
                Log.v(TAG, "Recording Stopped");
            }
            stopScreenSharing();
        }
    }

    /**
     * Resets the base and the paused time so every recording counts from zero; the isRunning check
     * keeps a second call from restarting the count.
     */
    public void startTime() {
        if (!isRunning) {
            timer.setBase(SystemClock.elapsedRealtime());
            timeWhenStopped = 0;
            timer.start();
            isRunning = true;
        }
    }

    /**
     * Only stops the display of elapsed time; the base stays where it was.
     */
    public void stopTime() {
        if (isRunning) {
            timer.stop();
            isRunning = false;
        }
    }

    /**
     * Handles the three notification broadcasts. Close stops the service; the record and setting
     * buttons first collapse the system dialogs, then act 700 ms later through a Handler bound to
     * the thread that runs onReceive.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();


            // Unchecks the activity's static toggle so it reflects that the service is stopping.
            if (action.equals("SCREEN_RECORDING_SERVICE_CLOSE")) {
                stopSelf();
                 SCREENTOUCH_ScreenRecordActivity.toggleButton.setChecked(false);
            } else if (action.equals("SCREENRECORD_SETTING_SERVICE")) {
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // MediaRecorder.pause and resume exist only from Android N, so older
                        // versions just open the recording activity.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            if (checkPause) {
                                if (mMediaRecorder != null) {
                                    checkPause = false;
                                    mMediaRecorder.pause();
                                    pausePlay.setImageResource(R.drawable.play_img);
                                    remoteViews.setImageViewResource(R.id.setting_notification, R.drawable.effect_noti_resume);
                                    // Same pause bookkeeping as the widget button, so either
                                    // control can resume what the other paused.
                                    timeWhenStopped = timer.getBase() - SystemClock.elapsedRealtime();
                                    timer.stop();
                                    notificationManager.notify(2, notification);

                                } else {
                                    Intent i = new Intent(getApplicationContext(), SCREENTOUCH_ScreenRecordActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                }
                            } else {
                                if (mMediaRecorder != null) {
                                    checkPause = true;

                                    mMediaRecorder.resume();
                                    pausePlay.setImageResource(R.drawable.pause_img);
                                    remoteViews.setImageViewResource(R.id.setting_notification, R.drawable.effect_noti_pause);
                                    timer.setBase(SystemClock.elapsedRealtime() + timeWhenStopped);
                                    timer.start();
                                    notificationManager.notify(2, notification);
                                } else {
                                    Intent i = new Intent(getApplicationContext(), SCREENTOUCH_ScreenRecordActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                }
                            }
                        } else {
                            Intent i = new Intent(getApplicationContext(), SCREENTOUCH_ScreenRecordActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    }
                }, 700);
            } else if (action.equals("SCREEN_RECORDING_SERVICE")) {
                // After the 700 ms delay this does exactly what the widget's start button does:
                // start or stop by recordToggle.
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startScreenRecording();
                    }
                }, 700);
            }
        }
    };

    /**
     * Removes the overlay only if the drag-to-close path has not already done so, then ends any
     * running recording, which opens the viewer, and resets the static flag for the next instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (floatingView != null) {
            windowManager.removeView(floatingView);
            SCREENTOUCH_ScreenRecordActivity.toggleButton.setChecked(false);
        }
        unregisterReceiver(receiver);
        onStopRecord();
        recordToggle = true;
        // Releases a projection still held without a running recording; after a stop it is already
        // null and nothing happens.
        destroyMediaProjection();
    }


    /**
     * Inflates a fresh close target at the bottom centre each time; it is removed on ACTION_UP or
     * ACTION_CANCEL, and the field keeps only the latest one.
     */
    public void createClosingWindow() {
        closeView = LayoutInflater.from(this).inflate(R.layout.screentouch_floating_close_layout,
                null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            closeParams = new
                    WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        } else {
            closeParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        }
        closeParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        closeParams.x = 0;
        closeParams.y = 0;
        windowManager.addView(closeView, closeParams);
    }

    /**
     * Notification channels exist only from Android O; the channel must exist before the
     * foreground notification that uses CHANNEL_ID is posted.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(serviceChannel);
        }
    }
}
