/*
 * Bound service that owns the screen-capture MediaProjection. A client binds, gets this instance
 * through LocalBinder.getService, and calls initMediaProjection with the result code and data from
 * the screen-capture consent. The service builds the projection from them, keeps it and returns
 * it. onDestroy leaves the foreground state and stops the kept projection.
 */
package com.galredor.moafactory.ui.record;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.Objects;

public class ScreenRecordService extends Service {

    private final IBinder mBinder = new LocalBinder();
    private MediaProjection mMediaProjection;
    private int mResultCode;
    private Intent mResultData;

    public class LocalBinder extends Binder {
        /**
         * Returns the service object itself, which works because the binder is handed only to
         * clients in the same process.
         */
        public ScreenRecordService getService () {
            // Return this instance so clients can call public methods
            return ScreenRecordService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i("MOAFACTORY_LOG", "Service onCreate() is called");
    }

    private MediaProjection createMediaProjection() {

        Log.i("MOAFACTORY_LOG", "Create MediaProjection");

        // requireNonNull makes a missing projection service fail here with a NullPointerException
        // instead of later.
        return ((MediaProjectionManager) Objects.requireNonNull(getSystemService(Context.MEDIA_PROJECTION_SERVICE)))
                .getMediaProjection(mResultCode, mResultData);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i("MOAFACTORY_LOG", "Service onDestroy");

        // true also removes the foreground notification that ViewRecord posted through
        // startForeground.
        stopForeground(true);

        if (mMediaProjection != null) {

            mMediaProjection.stop();
            mMediaProjection = null;

        }
    }

    /**
     * getMediaProjection returns null unless resultCode is RESULT_OK, so the returned projection
     * can be null. ViewRecord puts the service in the foreground before calling this, which recent
     * Android versions require for media projection.
     */
    public MediaProjection initMediaProjection(int resultCode, Intent data) {

        mResultCode = resultCode;
        mResultData = data;

        mMediaProjection = createMediaProjection();

        return mMediaProjection;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY only applies when the service is started; binding alone, as ViewRecord
        // does, does not start it.
        return START_STICKY;
    }
}
