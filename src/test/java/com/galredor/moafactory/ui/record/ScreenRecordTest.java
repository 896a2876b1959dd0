/*
 * Exercises the board's record button against ScreenRecordService with Robolectric. The @Before
 * method binds the real service instance and opens the board. recordWithConsent presses record and
 * answers the consent screen with a token that leads to a proxy IMediaProjection, which logs every
 * call. FileRecorder makes prepare create the output file, as the platform recorder does.
 * awaitFinished polls until ViewRecord's thread has stopped and released the recorder, the
 * screencap display and the projection. The tests cover a normal stop, leaving the board while
 * ViewRecord's thread is busy, and a record folder that cannot be created.
 */
package com.galredor.moafactory.ui.record;

import static com.galredor.moafactory.ui.main.HostScreens.click;
import static com.galredor.moafactory.ui.main.HostScreens.field;
import static com.galredor.moafactory.ui.main.HostScreens.idle;
import static com.galredor.moafactory.ui.main.HostScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.View;

import com.galredor.moafactory.R;
import com.galredor.moafactory.ui.docs.common.DocsGlobal;
import com.galredor.moafactory.ui.main.HostScreens;
import com.galredor.moafactory.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/** The board's record button: consent, recording through ScreenRecordService's projection, stop, release. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenRecordTest.FileRecorder.class)
public class ScreenRecordTest {

    /**
     * Concurrent, because the proxy is called on ViewRecord's thread while the main thread reads
     * the set in awaitFinished.
     */
    private final Set<String> projectionCalls = ConcurrentHashMap.newKeySet();
    private Application app;
    private ScreenRecordService service;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private View record;

    @Before
    public void startBoard() {
        // The system binds ScreenRecordService when ViewRecord asks for it.
        app = RuntimeEnvironment.getApplication();
        // A single service instance. Its binder is registered below, so a bindService from the
        // board connects to it, and the test can read its notification.
        service = Robolectric.buildService(ScreenRecordService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ScreenRecordService.class), service.onBind(null));

        controller = HostScreens.startMain();
        main = controller.get();
        record = main.findViewById(R.id.id_button_record);
    }

    /** Presses record; the consent screen answers yes. */
    private ViewRecord recordWithConsent() {
        click(record);
        Intent consent = shadowOf(main).getNextStartedActivityForResult().intent;
        // RESULT_OK plus a projection token is what the system's consent screen returns when the
        // user agrees.
        shadowOf(main).receiveResult(consent, Activity.RESULT_OK, consentResult(projectionCalls));
        idle();
        // The board keeps its ViewRecord in this private field, and its recorder is read from it
        // the same way.
        return (ViewRecord) field(main, "mViewRecord");
    }

    /**
     * ViewRecord's own thread stopped the recorder (which finalizes the file) and released it, the
     * display and the projection.
     */
    private void awaitFinished(MediaRecorder recorder) {
        // ViewRecord finishes on its own thread, so all four conditions are polled. The recorder
        // was stopped while recording and then released, the projection got stop, and the capture
        // display is gone.
        waitFor(() -> ((FileRecorder) shadowOf(recorder)).stopped
                && shadowOf(recorder).getState() == ShadowMediaRecorder.STATE_RELEASED
                && projectionCalls.contains("stop") && !hasScreencapDisplay(app));
    }

    @Test
    public void recordButtonStartsAndStopsRecording() {
        ViewRecord viewRecord = recordWithConsent();
        MediaRecorder recorder = (MediaRecorder) field(viewRecord, "mMediaRecorder");
        assertTrue(record.isSelected());
        assertTrue(viewRecord.isRecording());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        // The output path was chosen under the record folder that DocsGlobal names.
        assertTrue(shadowOf(recorder).getOutputPath().startsWith(DocsGlobal.getStoragePath_Record()));
        // The service put itself in the foreground with a notification while recording.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(hasScreencapDisplay(app));

        click(record);
        assertFalse(record.isSelected());
        assertFalse(viewRecord.isRecording());
        awaitFinished(recorder);

        // Destroying the board must unbind from the service exactly once.
        controller.pause().stop().destroy();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    /**
     * Leaving the board while it records ends the recording as the stop press does, also when
     * ViewRecord's thread is still busy with an earlier task.
     */
    @Test
    public void leavingTheBoardWhileRecordingFinishesTheFile() {
        ViewRecord viewRecord = recordWithConsent();
        MediaRecorder recorder = (MediaRecorder) field(viewRecord, "mMediaRecorder");
        CountDownLatch busy = new CountDownLatch(1);
        ((Handler) field(viewRecord, "mHandler")).post(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });

        controller.pause().stop().destroy();
        // Released only after destroy. The test then expects the stop to finish anyway once the
        // thread is free.
        busy.countDown();
        awaitFinished(recorder);
    }

    /** The record folder cannot be made (a file has its name): nothing records, the board goes on. */
    @Test
    public void unwritableRecordFolderRecordsNothing() throws Exception {
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        // A plain file takes the record folder's name, so the folder cannot be created.
        assertTrue(new File(dcim, "moalive").createNewFile());

        ViewRecord viewRecord = recordWithConsent();
        // The consent is answered, but recording never starts and no capture display is created.
        assertFalse(record.isSelected());
        assertFalse(viewRecord.isRecording());
        assertFalse(hasScreencapDisplay(app));
    }

    /** Like the platform's recorder, prepare() opens the output file; a stop() while recording is noted. */
    @Implements(MediaRecorder.class)
    public static class FileRecorder extends ShadowMediaRecorder {
        /**
         * Volatile, because stop runs on ViewRecord's thread and waitFor reads the value from the
         * main thread.
         */
        volatile boolean stopped;

        @Override
        @Implementation
        protected void prepare() {
            try {
                // Opening with "rw" creates the file, or fails with an IOException when its folder
                // is missing, much as the platform recorder's prepare does.
                new RandomAccessFile(getOutputPath(), "rw").close();
            } catch (IOException e) {
                // The IOException is rethrown unchanged, although this override declares no
                // checked exception.
                FileRecorder.<RuntimeException>raise(e);
            }
            super.prepare();
        }

        @Override
        @Implementation
        protected void stop() {
            // This is assigned, not accumulated, so a later stop made outside the recording state
            // sets it back to false.
            stopped = getState() == STATE_RECORDING;
            super.stop();
        }

        /** Throws the IOException as prepare() declares it. */
        @SuppressWarnings("unchecked")
        private static <E extends Throwable> void raise(Throwable e) throws E {
            // The cast to E is erased at run time, so the checked exception passes through
            // unchecked.
            throw (E) e;
        }
    }

    private static boolean hasScreencapDisplay(Application app) {
        // The tests expect a display named "screencap" to exist only while a recording is running.
        for (Display display : app.getSystemService(DisplayManager.class).getDisplays()) {
            if ("screencap".equals(display.getName())) return true;
        }
        return false;
    }

    /** What the system's consent screen returns: a projection token, here a stand-in that allows capture. */
    private static Intent consentResult(Set<String> calls) {
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(
                IMediaProjection.class.getClassLoader(), new Class<?>[] {IMediaProjection.class},
                (proxy, method, args) -> {
                    // Every method name is logged, including the Object methods, so awaitFinished
                    // can look for "stop".
                    calls.add(method.getName());
                    switch (method.getName()) {
                        case "asBinder":
                            // Returns the token, so the binder and the interface lead back to each
                            // other.
                            return token;
                        case "applyVirtualDisplayFlags":
                            // The display flags pass through unchanged.
                            return args[0];
                        case "hashCode":
                            // Proxy sends the Object methods here too, so they are answered
                            // explicitly to keep the proxy usable as a key and in log output.
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        case "toString":
                            return "projection";
                        default:
                            Class<?> type = method.getReturnType();
                            // Any other query answers true when it returns a boolean and 0 when it
                            // returns an int, which is how this projection allows capture. Other
                            // methods return null.
                            return type == boolean.class ? Boolean.TRUE : type == int.class ? Integer.valueOf(0) : null;
                    }
                });
        // With the interface attached, a local asInterface on the token returns the proxy itself
        // rather than a remote wrapper.
        token.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        // MediaProjectionManager reads the projection token from this extra of the consent result.
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        return new Intent().putExtras(extras);
    }
}
