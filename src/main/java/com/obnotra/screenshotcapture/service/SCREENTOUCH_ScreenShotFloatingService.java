/*
 * Runs a foreground service that shows a draggable floating button over other apps and captures
 * the screen through MediaProjection. A capture starts when the button is tapped, when the device
 * is shaken, or when the notification's capture button is pressed. onCreate posts the foreground
 * notification, whose buttons send broadcasts back to the in-class receiver, adds the overlay
 * window and registers the accelerometer listener. onStartCommand must deliver the projection
 * result code and data before a capture can succeed, because clickScreenShot reuses them for every
 * shot. Each capture hides the collapsed layout, reads one frame, crops it by stored bar heights,
 * saves it under a time-stamped name and opens the viewer chosen in the settings preferences.
 */
package com.obnotra.screenshotcapture.service;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaPlayer;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.obnotra.screenshotcapture.R;
import com.obnotra.screenshotcapture.SCREENTOUCH_MainActivity;
import com.obnotra.screenshotcapture.SCREENTOUCH_MyCreation;
import com.obnotra.screenshotcapture.SCREENTOUCH_OpenEditActivity;
import com.obnotra.screenshotcapture.SCREENTOUCH_OpenOptionActivity;
import com.obnotra.screenshotcapture.SCREENTOUCH_OpenPreviewActivity;
import com.obnotra.screenshotcapture.SCREENTOUCH_ScreenShotActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;

public class SCREENTOUCH_ScreenShotFloatingService extends Service {
    public static long MIN_CLICK_INTERVAL = 1000;
    public static long lastClickTime;
    public static final String CHANNEL_ID = "ForegroundServiceChannel";
    /**
     * Shake threshold in units of g. At rest the measured force is about 1 g, so only a hard jolt
     * exceeds 5.7.
     */
    private static final float SHAKE_THRESHOLD_GRAVITY = 5.7F;
    private static final int SHAKE_SLOP_TIME_MS = 500;
    private static final int SHAKE_COUNT_RESET_TIME_MS = 1000;
    private float mAccel;
    private float mAccelCurrent;
    private float mAccelLast;
    /**
     * Turns accelerometer readings into shake detection. Shakes that come close together are
     * debounced by mShakeTimestamp, so a single shake gesture takes at most one screenshot.
     */
    private final SensorEventListener mSensorListener =
            new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    float x = event.values[0];
                    float y = event.values[1];
                    float z = event.values[2];
                    float gX = x / SensorManager.GRAVITY_EARTH;
                    float gY = y / SensorManager.GRAVITY_EARTH;
                    float gZ = z / SensorManager.GRAVITY_EARTH;
                    // acceleration in units of g; close to 1 when the device is at rest
                    float gForce = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);
                    // A worked example: readings of (40, 30, 20) m/s² give roughly (4.08, 3.06,
                    // 2.04) g, a force of about 5.5 g, which stays below the threshold and is
                    // ignored.
                    if (gForce > SHAKE_THRESHOLD_GRAVITY) {
                        final long now = System.currentTimeMillis();
                        // Any shake within 500 ms of the last counted shake is dropped without
                        // touching the timestamp. With shakes at 0 and 300 ms, the one at 300 ms
                        // is dropped.
                        if (mShakeTimestamp + SHAKE_SLOP_TIME_MS > now) {
                            return;
                        }
                        // Only a shake more than 1000 ms after the previous counted one triggers a
                        // capture. Shakes between 500 and 1000 ms are counted and refresh the
                        // timestamp but capture nothing. For example, shakes at 0, 700 and 1500 ms
                        // capture at 0 ms and again at 1500 ms, because 700 + 1000 < 1500.
                        if (mShakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now) {
                            mShakeCount = 0;
                            try {
                                SharedPreferences screenshotPref = getApplicationContext().getSharedPreferences("SETTINGCODE", MODE_PRIVATE);
                                // The setting is read on every qualifying shake, so turning it on
                                // or off takes effect without restarting the service.
                                boolean shakeTakesScreenshot = screenshotPref.getBoolean("ShakeScreenShotValue", false);
                                if (shakeTakesScreenshot) {
                                    clickScreenShot();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        mShakeTimestamp = now;
                        mShakeCount++;
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            };
    WindowManager windowManager;
    SharedPreferences screenshotSettingValue;
    MediaPlayer mp;
    String TAG = "ImagePath";
    int requestCode;
    /**
     * Window position saved at ACTION_DOWN. ACTION_MOVE adds the finger's travel to it.
     */
    int Y_Axis;
    /**
     * Projection consent result and its data from the starting intent. clickScreenShot captures
     * only when the result code equals Activity.RESULT_OK.
     */
    int resultCode;
    int X_Axis;
    View collapsedView;
    WindowManager.LayoutParams closeParams;
    /**
     * Raw screen coordinates of the finger at ACTION_DOWN.
     */
    float TouchX;
    float TouchY;
    /**
     * Close target overlay. A new one is inflated and added on each ACTION_DOWN, then removed on
     * ACTION_UP, on ACTION_CANCEL, or when the button is dropped on it.
     */
    public View closeView;
    /**
     * Full physical screen size, including system bars, taken from getRealSize. It is used for the
     * close-target bounds and the edge snapping.
     */
    private static int DISPLAY_WIDTH;
    private static int DISPLAY_HEIGHT;
    WindowManager.LayoutParams params;
    View floatingView;
    ImageView mMainCloseView;
    Intent data;
    View notificationView;
    private int mShakeCount = 0;
    private long mShakeTimestamp;
    private SensorManager mSensorManager;
    /**
     * Separate preference files. Only servicePref, sharedPref and saveImage are opened here; the
     * settings file is screenshotSettingValue.
     */
    SharedPreferences sharedPref, servicePref, saveImage;

    public SCREENTOUCH_ScreenShotFloatingService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Settings file read by onStartCommand, clickScreenShot and openScreenshot for visibility,
        // sound, crop heights, file format, quality and the viewer to open.
        screenshotSettingValue = getApplicationContext().getSharedPreferences("SETTINGCODE", MODE_PRIVATE);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // requireNonNull throws a NullPointerException here if the sensor service is unavailable,
        // before the notification is posted.
        Objects.requireNonNull(mSensorManager).registerListener(
                mSensorListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);


        mAccel = 10F;
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;
        RemoteViews mRemoteView = new RemoteViews(this.getPackageName(), R.layout.screentouch_screenshot_notification_view);
        createNotificationChannel();
        // Each notification button sends an explicit broadcast to this package. The receiver
        // registered below tells them apart by their action.
        Intent closeServiceIntent = new Intent("SCREENSHOT_SERVICE_CLOSE");
        closeServiceIntent.putExtra("toastMessage", "close_service");
        closeServiceIntent.setPackage(getPackageName());

        PendingIntent closeServicePendingIntent = PendingIntent.getBroadcast(this, 0, closeServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteView.setOnClickPendingIntent(R.id.close_ss_notification_service, closeServicePendingIntent);

        Intent screenshotIntent = new Intent("SCREEN_SHOT_SERVICE");
        screenshotIntent.putExtra("toastMessage", "screenshot_service");
        screenshotIntent.setPackage(getPackageName());

        PendingIntent screenshotPendingIntent = PendingIntent.getBroadcast(this, 1, screenshotIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteView.setOnClickPendingIntent(R.id.screen_shot_notification, screenshotPendingIntent);

        Intent settingIntent = new Intent("SCREENSHOT_SETTING_SERVICE");
        settingIntent.putExtra("toastMessage", "setting_service");
        settingIntent.setPackage(getPackageName());


        PendingIntent settingPendingIntent = PendingIntent.getBroadcast(this, 2, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteView.setOnClickPendingIntent(R.id.setting_notification, settingPendingIntent);

        // The custom RemoteViews layout supplies the notification's whole content, including the
        // three buttons wired above.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, SCREENTOUCH_ScreenShotFloatingService.CHANNEL_ID)
                .setSmallIcon(R.drawable.icon)
                .setContent(mRemoteView)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);


        // Must run soon after the service starts, or the system treats the foreground start as
        // failed. The id 1 identifies this notification for the life of the service.
        startForeground(1, notification.build());

        LayoutInflater layoutInflater = LayoutInflater.from(SCREENTOUCH_ScreenShotFloatingService.this);
        floatingView = layoutInflater.inflate(R.layout.screentouch_floating_widget_screenshot, null);

        // The three actions match the intents built above. RECEIVER_NOT_EXPORTED means broadcasts
        // from other apps are not delivered to this receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("SCREENSHOT_SERVICE_CLOSE");
        filter.addAction("SCREEN_SHOT_SERVICE");
        filter.addAction("SCREENSHOT_SETTING_SERVICE");
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        mSensorManager.registerListener(
                mSensorListener, mSensorManager
                        .getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);

        sharedPref = getApplicationContext().getSharedPreferences("XY", MODE_PRIVATE);
        servicePref = getApplicationContext().getSharedPreferences("SERVICECODE", MODE_PRIVATE);
        saveImage = getApplicationContext().getSharedPreferences("SAVEIMAGE", MODE_PRIVATE);

        // From Android O on, overlays must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE. FLAG_NOT_FOCUSABLE lets key input go to the app underneath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        } else {
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }


        //Initial position of the floating widget
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // With TOP|LEFT gravity, x and y are offsets from the top-left corner, so the button
        // starts at the left edge, 100 px down.
        params.x = 0;
        params.y = 100;

        //Add the view to the window
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(floatingView, params);

        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        Point size = new Point();
        // getRealSize gives the whole panel, for example 1080x2340, while the DisplayMetrics
        // filled above are not read afterwards.
        windowManager.getDefaultDisplay().getRealSize(size);
        DISPLAY_WIDTH = size.x;
        DISPLAY_HEIGHT = size.y;


        //View hidden while a screenshot is taken
        collapsedView = floatingView.findViewById(R.id.Layout_Collapsed);

        //Drag, tap to capture, or drop on the close target to stop the service
        View mainParentLayout = floatingView.findViewById(R.id.MainParentRelativeLayout);
        // A single touch listener handles dragging, tapping to capture, and dropping on the close
        // target, all by moving the overlay through params and updateViewLayout.
        mainParentLayout.setOnTouchListener(new View.OnTouchListener() {
            private static final int MAX_CLICK_DURATION = 100;
            private long startClickTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // Start time of the press. ACTION_UP compares against it to tell a tap
                        // from a drag.
                        startClickTime = Calendar.getInstance().getTimeInMillis();
                        //remember the initial position.
                        X_Axis = params.x;
                        Y_Axis = params.y;
                        // The close target appears as soon as the button is pressed, so it is
                        // already visible while the user drags.
                        createClosingWindow();
                        //get the touch location
                        TouchX = event.getRawX();
                        TouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        // Drop zone around the bottom-centre close target. On a 1080x2340 screen x
                        // must be 480..560 and y at least 1990 and at most 2230 plus the close
                        // view's height plus 80. Dropping there removes both overlays and stops
                        // the service.
                        if (params.x >= ((DISPLAY_WIDTH / 2) - 60) && (params.x <= (((DISPLAY_WIDTH / 2) + 20))) && params.y >= ((DISPLAY_HEIGHT - 350)) && (params.y <= (((DISPLAY_HEIGHT - 110) + closeView.getHeight() + 80)))) {
                            //This removes the view
                            windowManager.removeView(floatingView);
                            windowManager.removeView(closeView);
                            // Clearing floatingView lets onDestroy skip removing a view that is
                            // already gone.
                            floatingView = null;
                            stopSelf();
                            return true;
                        }
                        //Snap to the nearest screen edge
                        if (params.x > DISPLAY_WIDTH / 2) {

                            params.x = DISPLAY_WIDTH;
                            windowManager.updateViewLayout(floatingView, params);

                        } else {
                            params.x -= params.x;
                            windowManager.updateViewLayout(floatingView, params);
                        }

                        // Removal of the close target is posted to the main looper, so it runs
                        // after this touch event finishes.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                windowManager.removeView(closeView);
                            }
                        });

                        // Only a press shorter than 100 ms counts as a tap. This is checked after
                        // snapping, so a very quick drag also captures.
                        if (clickDuration < MAX_CLICK_DURATION) {
                            try {
                                clickScreenShot();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }


                        return false;
                    case MotionEvent.ACTION_MOVE:
                        //Calculate the X and Y coordinates of the view.
                        params.x = X_Axis + (int) (event.getRawX() - TouchX);
                        params.y = Y_Axis + (int) (event.getRawY() - TouchY);
                        // Same drop zone as in ACTION_UP. Every move event inside it vibrates for
                        // 100 ms as feedback.
                        if (params.x >= ((DISPLAY_WIDTH / 2) - 60) && (params.x <= ((DISPLAY_WIDTH / 2) + 20)) && params.y >= ((DISPLAY_HEIGHT - 350)) && (params.y <= ((DISPLAY_HEIGHT - 110) + closeView.getHeight() + 80))) {
                            final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(100);
                        }
                        //Update the layout with new X & Y coordinate
                        windowManager.updateViewLayout(floatingView, params);

                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        windowManager.removeView(closeView);
                        return false;
                }
                return false;

            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Extras supplied by the starter. A missing "resultcode" defaults to -1, and a missing
        // "intentdata" leaves data null.
        resultCode = intent.getIntExtra("resultcode", -1);
        data = intent.getParcelableExtra("intentdata");
        // The floating view stays attached in both cases. The "DisplayFloatingValue" setting
        // (default true) only toggles its visibility, so shake and notification capture keep
        // working while it is hidden.
        if (!screenshotSettingValue.getBoolean("DisplayFloatingValue", true)) {
            floatingView.setVisibility(View.GONE);
        } else {
            floatingView.setVisibility(View.VISIBLE);
        }

        // If the process is killed, the system does not recreate the service, so the projection
        // data is never replayed without a fresh start.
        return START_NOT_STICKY;
    }


    /**
     * Notification channels exist only from Android O. Older versions use the channel id passed to
     * the builder only as a compatibility argument.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(CHANNEL_ID, "Foreground Service Channel", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // floatingView is already null when the drag-to-close path removed it, so the removal runs
        // only when the service stops another way.
        if (floatingView != null) {
            windowManager.removeView(floatingView);
            // Unchecks the static toggle in SCREENTOUCH_ScreenShotActivity so its UI shows the
            // service as stopped.
            SCREENTOUCH_ScreenShotActivity.toggleButton.setChecked(false);
        }
        SCREENTOUCH_ScreenShotActivity.toggleButton.setChecked(false);
        // Releases the receiver and the accelerometer listener registered in onCreate, so neither
        // calls back into a dead service.
        unregisterReceiver(receiver);
        mSensorManager.unregisterListener(mSensorListener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Handles the notification buttons. Capture and settings first send
     * ACTION_CLOSE_SYSTEM_DIALOGS to close the notification shade, then wait 700 ms before acting.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("SCREENSHOT_SERVICE_CLOSE")) {
                stopSelf();
                SCREENTOUCH_ScreenShotActivity.toggleButton.setChecked(false);
            } else if (action.equals("SCREEN_SHOT_SERVICE")) {
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                // Handler() binds to the current thread's looper, which for a receiver registered
                // without a handler is the main thread.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The 700 ms delay gives the shade time to collapse, so it does not
                            // appear in the captured frame.
                            clickScreenShot();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, 700);
            } else if (action.equals("SCREENSHOT_SETTING_SERVICE")) {
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    public void run() {
                        Intent i = new Intent(getApplicationContext(), SCREENTOUCH_ScreenShotActivity.class);
                        // NEW_TASK is required because the activity is started from a service
                        // context, not from an activity.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);

                    }
                }, 700);
            }
        }
    };

    /**
     * Captures one frame of the screen. The order is: hide the collapsed layout, optionally play
     * the shutter sound, wait 400 ms, create a projection and virtual display, save the first
     * frame, and restore the layout at 1000 ms. It returns at once; all the work runs later on the
     * handler.
     */
    public void clickScreenShot() throws IOException {


        final Handler myHandler = new Handler();

        // Hiding the collapsed layout before the 400 ms delay keeps the floating button out of the
        // captured frame.
        collapsedView.setVisibility(View.GONE);
        if (screenshotSettingValue.getBoolean("ScreenShotSoundValue", true)) {
            // A new player is created per capture and released in its completion listener, so
            // repeated captures do not keep players alive.
            mp = MediaPlayer.create(this, R.raw.screenshot);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();
        }

        myHandler.postDelayed(new Runnable() {
            public void run() {

                // Unless onStartCommand stored RESULT_OK, nothing is captured, though the layout
                // is still hidden and then restored.
                if (resultCode == Activity.RESULT_OK) {


                    // A new projection is obtained on every capture from the same result code and
                    // data, and it is stopped after one frame.
                    final MediaProjection mProjection = ((MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE)).getMediaProjection(resultCode, data);
                    Point size = new Point();
                    ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
                    final int width = size.x;
                    final int height = size.y;

                    // Buffer sized to the full panel in RGBA_8888, holding up to 2 images, so
                    // acquireLatestImage can drop older frames.
                    final ImageReader mImageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);

                    // Mirrors the screen into the reader's surface at the device density. Frames
                    // then arrive through the listener below.
                    mProjection.createVirtualDisplay("screen-mirror", width, height, getResources().getDisplayMetrics().densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY, mImageReader.getSurface(), null, null);

                    mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                        @Override
                        public void onImageAvailable(ImageReader reader) {
                            // acquireLatestImage can return null when no new frame is ready. Then
                            // the listener stays attached and waits for the next call.
                            final Image image = reader.acquireLatestImage();

                            if (image != null) {
                                // don't process anymore requests
                                mImageReader.setOnImageAvailableListener(null, null);

                                // stop projection, we only need a single frame
                                mProjection.stop();


                                Image.Plane[] planes = image.getPlanes();
                                ByteBuffer buffer = planes[0].getBuffer();
                                int pixelStride = planes[0].getPixelStride();
                                int rowStride = planes[0].getRowStride();
                                // Rows can be longer than width times the pixel size. For width
                                // 1080, pixelStride 4 and rowStride 4352, rowPadding is 4352 -
                                // 4320 = 32 bytes, so the bitmap is 1080 + 8 = 1088 px wide to
                                // match the buffer layout.
                                int rowPadding = rowStride - pixelStride * width;

                                // Height is reduced by the stored navigation bar height (default
                                // 0), so copyPixelsFromBuffer fills only the rows above it.
                                Bitmap b = Bitmap.createBitmap(width + rowPadding / pixelStride, height - screenshotSettingValue.getInt("NavigationBarValue", 0), Bitmap.Config.ARGB_8888);
                                b.copyPixelsFromBuffer(buffer);
                                image.close();
                                reader.close();
                                // Removes the padding columns and the stored status bar rows. For
                                // height 2340, nav 0 and status 63, this gives a 1080x2277 bitmap
                                // starting at row 63.
                                final Bitmap bitmap = Bitmap.createBitmap(b, 0, screenshotSettingValue.getInt("StatusBarValue", 0), width, (b.getHeight() - screenshotSettingValue.getInt("StatusBarValue", 0)));

                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
                                String fileDate = simpleDateFormat.format(System.currentTimeMillis());
                                try {
                                    // Name like Screenshot_05_03_2024_14_07_09.jpeg: the extension
                                    // is the lower-cased format name. Two captures in the same
                                    // second get the same path, and FileOutputStream replaces the
                                    // earlier file.
                                    String imgpath = SCREENTOUCH_MainActivity.pathofScreenShot+ "/Screenshot_" + fileDate + "." + screenshotSettingValue.getString("FileFormatName", "JPEG").toLowerCase();
                                    File outputFile = new File(imgpath);
                                    FileOutputStream outputStream = new FileOutputStream(outputFile);
                                    // Compressed in the chosen format (the spinner's names are CompressFormat names), quality 0..100, default 100.
                                    int quality = screenshotSettingValue.getInt("ScreenshotQuality", 100);
                                    // valueOf needs an exact CompressFormat constant name such as
                                    // JPEG or PNG. Any other name throws, the catch below shows
                                    // the toast, and the file is left empty.
                                    bitmap.compress(Bitmap.CompressFormat.valueOf(screenshotSettingValue.getString("FileFormatName", "JPEG")), quality, outputStream);
                                    outputStream.flush();
                                    outputStream.close();

                                    // Asks the media scanner to index the new file so galleries
                                    // can list it.
                                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outputFile));

                                    sendBroadcast(mediaScanIntent);
                                    openScreenshot(outputFile);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(), "Screenshot not saved", Toast.LENGTH_SHORT).show();
                                }

                            }
                        }
                    }, null);

                }
            }
        }, 400);

        // Restores the collapsed layout 1000 ms after the call, whether or not a frame was
        // captured by then.
        myHandler.postDelayed(new Runnable() {
            public void run() {
                collapsedView.setVisibility(View.VISIBLE);
            }
        }, 1000);

    }

    /**
     * Opens the saved image in the activity chosen by "ScreenshotOpenOptionName" (default "Open
     * Option"), passing its absolute path as "ImagePath". Any value other than the three known
     * names opens nothing.
     */
    private void openScreenshot(File imageFile) {
        if (screenshotSettingValue.getString("ScreenshotOpenOptionName", "Open Option").equals("Open Option")) {
            Intent i = new Intent(getApplicationContext(), SCREENTOUCH_OpenOptionActivity.class);
            i.putExtra("ImagePath", imageFile.getAbsolutePath());
            // CLEAR_TOP with NEW_TASK: if the target activity is already in its task, the
            // activities above it are cleared.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);

        } else if (screenshotSettingValue.getString("ScreenshotOpenOptionName", "Open Option").equals("Open Edit")) {
            Intent i = new Intent(getApplicationContext(), SCREENTOUCH_OpenEditActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            i.putExtra("ImagePath", imageFile.getAbsolutePath());
            startActivity(i);

        } else if (screenshotSettingValue.getString("ScreenshotOpenOptionName", "Open Option").equals("Open Preview")) {
            // Sets the static showAd field of SCREENTOUCH_MyCreation to 0 before the preview
            // opens.
            SCREENTOUCH_MyCreation.showAd = 0;
            Intent i = new Intent(getApplicationContext(), SCREENTOUCH_OpenPreviewActivity.class);
            i.putExtra("ImagePath", imageFile.getAbsolutePath());
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

    /**
     * Formats an epoch-millisecond time with the given SimpleDateFormat pattern. For example,
     * "HH:mm" yields a string like "14:07".
     */
    public static String gettimestring(long time, String date) {
        SimpleDateFormat timeFormat = new SimpleDateFormat(date);
        return timeFormat.format(time);
    }

    /**
     * Adds a new close-target overlay with the same window type rules as the floating button.
     * Callers remove it again through windowManager.
     */
    public void createClosingWindow() {
        closeView = LayoutInflater.from(this).inflate(R.layout.screentouch_floating_close_layout, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            closeParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        } else {
            closeParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }

        // Anchored bottom-centre. The fixed offsets in the touch listener's drop-zone test
        // approximate where this view sits.
        closeParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        closeParams.x = 0;
        closeParams.y = 0;

        windowManager.addView(closeView, closeParams);
    }

}
