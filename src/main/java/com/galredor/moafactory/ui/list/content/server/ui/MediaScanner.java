package com.galredor.moafactory.ui.list.content.server.ui;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.lang.ref.WeakReference;

public class MediaScanner {

    private MediaScannerConnection mMediaScanner;
    /** The path of the latest call, read when the connection is made. */
    private String mPath;
    /**
     * Held weakly so the scanner does not keep the context alive; get() gives null once it is
     * collected.
     */
    private WeakReference<Context> context;

    public static MediaScanner newInstance(Context context) {
        return new MediaScanner(context);
    }

    private MediaScanner(Context context) {
        this.context = new WeakReference<>(context);
    }

    /**
     * The connection is created once per instance. Scanning of the path last given starts only
     * after it connects, and it disconnects when the scan completes.
     */
    public void mediaScanning(String path) {
        mPath = path;
        if (mMediaScanner == null) {
            mMediaScanner = new MediaScannerConnection(context.get(), new MediaScannerConnection.MediaScannerConnectionClient() {

                public void onMediaScannerConnected() {
                    mMediaScanner.scanFile(mPath, null);
                }

                public void onScanCompleted(String path, Uri uri) { mMediaScanner.disconnect(); }

            });
        }
        mMediaScanner.connect();
    }

}
