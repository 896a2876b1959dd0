/*
 * Records the screen, with microphone audio, to a video file through a MediaProjection held by
 * ScreenRecordService. Calls have to follow this order: initial(activity) binds the service; after
 * the connection arrives, initRecorder puts the service in the foreground and creates the
 * projection; startRecording(path) builds a MediaRecorder, mirrors the display into its input
 * surface through a VirtualDisplay and starts it; stopRecording or release tears everything down.
 * A looper thread started in the constructor owns mHandler, and projection callbacks and teardown
 * run on it, so the recorder and display fields are used from both that thread and the caller's.
 * The optional listener is told when recording has started and finished.
 */
package com.galredor.moafactory.ui.record;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.galredor.moafactory.R;

import java.io.IOException;

public class ViewRecord {

    /**
     * Set only after MediaRecorder.start succeeds, and cleared at once by stopRecording.
     */
    private boolean recording = false;

    Activity mActivity = null;
    private static final String SCREENCAP_NAME = "screencap";
    private static final int VIRTUAL_DISPLAY_FLAGS = DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR;

    private String recordFilePath = "/mnt/sdcard/stream1.mp4";
    /**
     * Static, so all ViewRecord instances share it and the most recent initRecorder call decides
     * which projection is used.
     */
    private static MediaProjection mMediaProjection;   // from GUI system
    private MediaRecorder mMediaRecorder;              // audio / video "recorder"
    private Handler mHandler;
    private int mDensity;
    private Display mDisplay;
    private VirtualDisplay mVirtualDisplay;
    private int mWidth, mHeight;
    private int mRotation;
    private OrientationChangeCallback mOrientationChangeCallback;
    private boolean isVideoSd = false;
    private boolean isAudio = true;

    private ScreenRecordService mServiceScreenRecord = null;
    private boolean mBoundScreenRecord = false;

    public interface OnRecordStateListener {
        void createNotification(Service service);
        void started();
        void finished();
    }

    private OnRecordStateListener mRecordStateListener = null;

    public void setOnRecordStateListener(OnRecordStateListener listener) {

        mRecordStateListener = listener;
    }

    /**
     * mHandler is assigned on the new thread, so it stays null until that thread has prepared its
     * looper.
     */
    public ViewRecord() {

        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                mHandler = new Handler();
                Looper.loop();
            }
        }.start();

    }

    public void release() {

        // Stopping first queues the teardown task before the looper is told to quit.
        stopRecording();

        if (mHandler != null) {

            // quitSafely still runs the stop task that stopRecording has just posted.
            mHandler.getLooper().quitSafely();

        }

        // The flag is set in onServiceConnected, so this unbinds only a connection that actually
        // came up.
        if(mBoundScreenRecord) {

            mActivity.unbindService(mServiceScreenRecordConnection);
            mBoundScreenRecord = false;
        }

    }

    public void initial(Context context) {

        // The context has to be an Activity: the cast throws otherwise, and the activity is kept
        // for binding, display metrics and notifications.
        mActivity = (Activity)context;

        //Screen record service
        StartScreenRecordService();
    }

    public boolean isRecording() { return recording; }
    public String getRecordFilePath() { return recordFilePath; }

    public boolean initRecorder(int resultCode, Intent data) {

        //Notification
        if (mServiceScreenRecord != null) {

            // The foreground notification goes up before the projection is requested, so the
            // service is already a media-projection foreground service when the projection is
            // created.
            createNotification();

            mMediaProjection = mServiceScreenRecord.initMediaProjection(resultCode, data);

            return true;
        }

        return false;
    }

    /**
     * Returns false without recording if initRecorder has not succeeded, or if the recorder cannot
     * be prepared or started. filePath has to be set before createMediaRecorder reads it.
     */
    public boolean startRecording(String filePath) {

        recordFilePath = filePath;

        if (mMediaProjection != null) {

            mDensity = mActivity.getResources().getDisplayMetrics().densityDpi;

            WindowManager wm = mActivity.getWindowManager();
            mDisplay = wm.getDefaultDisplay();

            final Point size = new Point();
            // getRealSize includes the system bars, so the recording covers the whole physical
            // screen, for example 1080x2340.
            mDisplay.getRealSize(size);

            mWidth = size.x;
            mHeight = size.y;

            // Passing mHandler delivers the projection's onStop on the recorder thread.
            mMediaProjection.registerCallback(new MediaProjectionStopCallback(), mHandler);
            mMediaRecorder = createMediaRecorder();
            if (mMediaRecorder == null) {
                return false;
            }
            // The virtual display needs the recorder's surface, which exists only after prepare()
            // has run inside createMediaRecorder, and it must be live before start().
            createVirtualDisplay();

            mOrientationChangeCallback = new OrientationChangeCallback(mActivity);
            if (mOrientationChangeCallback.canDetectOrientation()) {

                mOrientationChangeCallback.enable();

            }

            // When start fails, the prepared recorder and the virtual display stay assigned; a
            // later stopRecording releases them.
            try {

                mMediaRecorder.start();

            }

            catch (IllegalStateException e) {
                Log.e("MOAFACTORY_LOG", "createMediaRecorder: e = " + e.toString());
                return false;
            }

            recording = true;

            if(mRecordStateListener != null) {

                mRecordStateListener.started();

            }

            return true;
        }

        return false;
    }

    /**
     * The flag and finished() take effect at once. The release work runs later on the handler
     * thread, so finished() can come before the recorder is stopped and released.
     */
    public void stopRecording() {

        recording = false;

        // Teardown runs on the handler thread in this order: the virtual display is released
        // first, so nothing draws into the recorder's surface while the recorder is stopped and
        // released.
        mHandler.post(new Runnable()
        {

            @Override
            public void run()
            {

                if (mVirtualDisplay != null) {
                    mVirtualDisplay.release();
                    mVirtualDisplay = null;
                }

                if (mMediaRecorder != null) {

                    mMediaRecorder.setOnErrorListener(null);
                    // stop() finalizes the file. It throws when no data was recorded yet, or when
                    // start() failed; the recorder is reset and released all the same.
                    try {
                        mMediaRecorder.stop();
                    } catch (RuntimeException e) {
                        Log.e("MOAFACTORY_LOG", "stopRecording: e = " + e.toString());
                    }
                    mMediaRecorder.reset();
                    mMediaRecorder.release();
                    mMediaRecorder = null;

                }

                // Stopping the projection triggers MediaProjectionStopCallback.onStop, which posts
                // its own cleanup behind this task.
                if (mMediaProjection != null) {

                    mMediaProjection.stop();

                }
            }
        });

        if(mRecordStateListener != null) {

            mRecordStateListener.finished();

        }

    }

    private void createVirtualDisplay() {

        // The mirror display renders straight into the recorder's input surface at the measured
        // width, height and density; its callbacks run on mHandler.
        mVirtualDisplay = mMediaProjection.createVirtualDisplay(SCREENCAP_NAME, mWidth, mHeight, mDensity, VIRTUAL_DISPLAY_FLAGS, mMediaRecorder.getSurface(), null, mHandler);

    }

    private class MediaProjectionStopCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            Log.e("ScreenCapture", "stopping projection.");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // This cleanup is posted, so it runs on the recorder thread after any teardown
                    // already queued there.
                    if (mVirtualDisplay != null) mVirtualDisplay.release();
                    if (mOrientationChangeCallback != null) mOrientationChangeCallback.disable();
                    mMediaProjection.unregisterCallback(MediaProjectionStopCallback.this);
                }
            });
        }
    }

    private class OrientationChangeCallback extends OrientationEventListener {

        OrientationChangeCallback(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // getRotation returns one of the four Surface.ROTATION_* steps, so a rebuild happens
            // only when the step changes, not on every angle the sensor reports. mRotation starts
            // at 0, so the first rebuild comes with the first turn away from the natural
            // orientation.
            final int rotation = mDisplay.getRotation();
            if (rotation != mRotation) {
                mRotation = rotation;
                try {
                    // clean up
                    if (mVirtualDisplay != null) mVirtualDisplay.release();
                    // re-create virtual display depending on device width / height
                    createVirtualDisplay();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private MediaRecorder createMediaRecorder() {

        Log.i("MOAFACTORY_LOG", "Create MediaRecorder");

        MediaRecorder recorder = new MediaRecorder();

        // MediaRecorder needs a fixed order: sources before setOutputFormat, then the output file,
        // size and encoders, and prepare last.
        if (isAudio) {

            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }

        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setOutputFile(recordFilePath);
        recorder.setVideoSize(mWidth, mHeight);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

        if (isAudio) {

            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        }

        // Bitrate scales with the pixel count: a 1080x2340 screen has 2,527,200 pixels, giving
        // 2,527,200 bps at 30 fps in SD mode and 5 × 2,527,200 = 12,636,000 bps at 60 fps
        // otherwise.
        if (isVideoSd) {

            recorder.setVideoEncodingBitRate(mWidth * mHeight);
            recorder.setVideoFrameRate(30);

        }

        else {

            recorder.setVideoEncodingBitRate(5 * mWidth * mHeight);
            recorder.setVideoFrameRate(60); // 60 fps
        }

        // A prepare() failure, e.g. an output file that cannot be written, releases the recorder
        // and returns null.
        try {

            recorder.prepare();

        }

        catch (IllegalStateException | IOException e) {

            Log.e("MOAFACTORY_LOG", "createMediaRecorder: e = " + e.toString());
            recorder.release();
            return null;
        }

        Log.i("MOAFACTORY_LOG", "Audio: " + isAudio + ", SD video: " + isVideoSd + ", BitRate: ");

        return recorder;

    }

    private void StartScreenRecordService() {

        Intent intent = new Intent(mActivity, ScreenRecordService.class);
        // BIND_AUTO_CREATE creates the service if needed; mServiceScreenRecord stays null until
        // onServiceConnected runs.
        mActivity.bindService(intent, mServiceScreenRecordConnection, Context.BIND_AUTO_CREATE);

    }

    public ServiceConnection mServiceScreenRecordConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            // Bound to the service: cast the IBinder and get the service instance
            ScreenRecordService.LocalBinder binder = (ScreenRecordService.LocalBinder) service;
            mServiceScreenRecord = binder.getService();
            mBoundScreenRecord = true;

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {

            // mBoundScreenRecord stays true after a disconnect, so release still unbinds.
            mServiceScreenRecord = null;

        }
    };

    private void createNotification() {

        // From Android O on, a notification needs a channel; creating a channel whose id already
        // exists leaves that channel in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String CHANNEL_ID = "001";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "moafactory",
                    NotificationManager.IMPORTANCE_NONE);

            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            NotificationManager manager = (NotificationManager)mActivity.getSystemService(Context.NOTIFICATION_SERVICE);

            if (manager != null) {

                manager.createNotificationChannel(channel);

                Notification notification = new Notification.Builder(mActivity, CHANNEL_ID)
                        .setOngoing(true)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .build();

                // From Android Q on, the media-projection foreground type is declared so that
                // screen capture is allowed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    mServiceScreenRecord.startForeground(103, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
                }

                else {

                    mServiceScreenRecord.startForeground(102, notification);

                }
            }

        }

        else {

            // Before Android O an empty Notification is enough for startForeground.
            mServiceScreenRecord.startForeground(102, new Notification());

        }

    }

}
