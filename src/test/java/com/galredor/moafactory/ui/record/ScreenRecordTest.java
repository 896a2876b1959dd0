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
import android.view.Display;
import android.view.View;

import com.galredor.moafactory.R;
import com.galredor.moafactory.ui.docs.common.DocsGlobal;
import com.galredor.moafactory.ui.main.HostScreens;
import com.galredor.moafactory.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.lang.reflect.Proxy;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The board's record button: consent, recording through ScreenRecordService's projection, stop, release. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecordTest {

    @Test
    public void recordButtonStartsAndStopsRecording() {
        // The system binds ScreenRecordService when ViewRecord asks for it.
        Application app = RuntimeEnvironment.getApplication();
        ScreenRecordService service = Robolectric.buildService(ScreenRecordService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ScreenRecordService.class), service.onBind(null));

        ActivityController<MainActivity> controller = HostScreens.startMain();
        MainActivity main = controller.get();
        View record = main.findViewById(R.id.id_button_record);

        click(record);
        Intent consent = shadowOf(main).getNextStartedActivityForResult().intent;
        Set<String> projectionCalls = ConcurrentHashMap.newKeySet();
        shadowOf(main).receiveResult(consent, Activity.RESULT_OK, consentResult(projectionCalls));
        idle();

        ViewRecord viewRecord = (ViewRecord) field(main, "mViewRecord");
        MediaRecorder recorder = (MediaRecorder) field(viewRecord, "mMediaRecorder");
        assertTrue(record.isSelected());
        assertTrue(viewRecord.isRecording());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        assertTrue(shadowOf(recorder).getOutputPath().startsWith(DocsGlobal.getStoragePath_Record()));
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(hasScreencapDisplay(app));

        // The second press stops; ViewRecord's own thread then releases the display and recorder.
        click(record);
        assertFalse(record.isSelected());
        assertFalse(viewRecord.isRecording());
        waitFor(() -> shadowOf(recorder).getState() == ShadowMediaRecorder.STATE_INITIAL
                && projectionCalls.contains("stop") && !hasScreencapDisplay(app));

        controller.pause().stop().destroy();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    private static boolean hasScreencapDisplay(Application app) {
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
                    calls.add(method.getName());
                    switch (method.getName()) {
                        case "asBinder":
                            return token;
                        case "applyVirtualDisplayFlags":
                            return args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        case "toString":
                            return "projection";
                        default:
                            Class<?> type = method.getReturnType();
                            return type == boolean.class ? Boolean.TRUE : type == int.class ? Integer.valueOf(0) : null;
                    }
                });
        token.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        return new Intent().putExtras(extras);
    }
}
