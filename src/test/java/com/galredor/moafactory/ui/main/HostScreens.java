/*
 * Drives MainActivity and the server screens it opens through their visible controls, with
 * Robolectric standing in for the platform. startMain resets the process-wide statics that earlier
 * tests may have changed. click, started and returnResult then pass the user's steps and the
 * activity results between host and screen. Because every CKFTPHandler operation is refused,
 * answer and answerListing deliver to a screen's private FTP handler the messages that
 * CKFTPHandler's thread would send. shareNoteImage chains all of these into one full share from
 * the server's note folder onto the board.
 */
package com.galredor.moafactory.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.galredor.moafactory.R;
import com.galredor.moafactory.common.BoardData;
import com.galredor.moafactory.common.Config;
import com.galredor.moafactory.common.GlobalUtil;
import com.galredor.moafactory.gate.moa.OWTMoaHandler;
import com.galredor.moafactory.gate.moa.OWTMoaLocal;
import com.galredor.moafactory.lib.ftp.cktp.CKFTPFileInfo;
import com.galredor.moafactory.lib.ftp.cktp.CKFTPFileList;
import com.galredor.moafactory.lib.ftp.cktp.CKFTPHandler;
import com.galredor.moafactory.lib.ftp.common.FTPConfig;
import com.galredor.moafactory.ui.docs.Whiteboard;
import com.galredor.moafactory.ui.docs.pkt.JsonObj;
import com.galredor.moafactory.ui.docs.pkt.PktObj;
import com.galredor.moafactory.ui.list.content.server.ui.SVCContentData;
import com.galredor.moafactory.ui.list.content.server.ui.SVContentActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * MainActivity and the server screens it starts, used as a user would. The Chilkat unlock refuses
 * every CKFTPHandler operation; behind that refusal a test hands a screen the result its FTP
 * handler would get from CKFTPHandler.
 */
public final class HostScreens {

    /**
     * Only static helpers, so there are no instances.
     */
    private HostScreens() {
    }

    /** MainActivity as a login without an account leaves it; the file server is named on loopback. */
    public static ActivityController<MainActivity> startMain() {
        // A new process has none of the packet handlers that an earlier board created.
        JsonObj.release();
        PktObj.release();

        // These statics outlive a test. Clearing the account, the user, the teacher id and the
        // content mode gives every board the state of a login without an account, whatever ran
        // before.
        Config.userAcccountOn = false;
        OWTMoaLocal local = OWTMoaHandler.instance().getLocal();
        local.mUID = null;
        local.mName = null;
        BoardData.teacherUID = "";
        BoardData.serverContentMode = BoardData.SERVER_CONTENT_COMMON;
        // The file server address. VideoPlayerTest expects it at the start of the video URL.
        FTPConfig.ftpIP = "127.0.0.1";

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs what the activity posted during setup, so callers find its views ready.
        idle();
        return main;
    }

    /**
     * Runs every main-looper task that is due now. Background threads get no time here.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // Uses wall-clock time, unlike LoginFlow.waitUntil, which counts passes. Either way the
        // limit is about 10 s.
        long end = System.currentTimeMillis() + 10000;
        // The looper runs once before the first check, so a result that is already posted counts
        // without a sleep.
        idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
    }

    /** Clicks a view the user can see, past the screens' 1.5 s click guards. */
    public static void click(View view) {
        // 1600 ms of emulated clock is just over the 1.5 s guard, so two clicks in a row both get
        // through.
        SystemClock.sleep(1600);
        assertTrue("not shown: " + view, view.isShown());
        // checkedPerformClick fails when the view or one of its ancestors is hidden, or when the
        // view is disabled. A plain performClick would silently click them anyway.
        shadowOf(view).checkedPerformClick();
        idle();
    }

    /** The screen the host started for a result, created and shown. */
    public static <T extends Activity> ActivityController<T> started(Activity host, Class<T> screen) {
        // This takes the intent off the queue, so each call sees the next screen the host started
        // for a result.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The result a finished screen set goes back to the host that started it. */
    public static void returnResult(Activity host, Activity screen) {
        // The screen sets its result when it finishes. Passing an unfinished screen would hand
        // back a result that is not final yet.
        assertTrue(screen.isFinishing());
        // The screen's own intent is the one started built it with. receiveResult uses it to find
        // the request code the host used.
        shadowOf(host).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        idle();
    }

    public static int toasts() {
        return ShadowToast.shownToastCount();
    }

    /** Waits for a toast with this text after the given number of toasts. */
    public static void waitForToast(int before, String text) {
        // The count must grow past before, so an older toast with the same text cannot end the
        // wait. Callers therefore read before ahead of the action.
        waitFor(() -> toasts() > before && text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Hands a screen's FTP handler a result as CKFTPHandler's thread sends it. */
    public static void answer(Activity screen, int what, String path, int result) {
        // The screen keeps its handler in the private field mFTPHandler. The idle that follows
        // lets the message be handled before this method returns.
        CKFTPHandler.getInstance().sendResultAlarm((Handler) field(screen, "mFTPHandler"), what, path, result);
        idle();
    }

    /** A folder listing as CKFTPClientEx leaves it in CKFTPFileList, then its success (2002). */
    public static void answerListing(Activity screen, CKFTPFileInfo... entries) {
        // CKFTPFileList is a singleton, so entries from an earlier listing are cleared first.
        // Otherwise they would show up as extra rows.
        CKFTPFileList.getInstance().clearAll();
        for (CKFTPFileInfo entry : entries) {
            CKFTPFileList.getInstance().add(entry);
        }
        answer(screen, CKFTPHandler.MSG_CKFTP_GET_FOLDER_LIST, "", 1);
    }

    /** The grid's row at this position, laid out as on screen. */
    public static View row(Activity screen, int position) {
        GridView grid = screen.findViewById(R.id.id_grid_content);
        // Measuring and laying out at the grid's current size makes it create its child rows,
        // which exist only after a layout pass.
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        // Children are indexed from the first visible position. For example, position 3 with first
        // visible 2 is child 1. A row that is off screen gives null, and the assert below fails.
        View row = grid.getChildAt(position - grid.getFirstVisiblePosition());
        assertNotNull("no row " + position, row);
        return row;
    }

    public static String rowTitle(Activity screen, int position) {
        return ((TextView) row(screen, position).findViewById(R.id.id_text_title)).getText().toString();
    }

    /** Chooses the item with this title in the popup the screen showed last. */
    public static void choose(Activity screen, int titleId) {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews();
        // The window manager lists views in the order they were added, so the last one is the
        // newest popup.
        View popup = windows.get(windows.size() - 1);
        // If the last window is the activity's own decor view, no popup has been shown.
        assertTrue("no popup shown", popup != screen.getWindow().getDecorView());
        TextView item = Whiteboard.findText(popup, screen.getString(titleId));
        assertNotNull("no item " + screen.getString(titleId), item);
        // The click goes to the item's parent because the row, not its text, takes the click.
        click((View) item.getParent());
    }

    /**
     * Shares the image name of "My notes" onto the board: the server button opens SVContentActivity,
     * whose listing is refused; the note mode is chosen, a listing with the image is handed to it,
     * its share button is clicked (the download is refused), and behind the refusal the file is
     * downloaded and its success handed on. The screen's result goes back to the host.
     * Returns the downloaded file's local path.
     */
    public static String shareNoteImage(MainActivity main, String name) throws Exception {
        // Each later step reads the toast count again before acting, so every waitForToast sees
        // only the toast that step caused.
        int before = toasts();
        click(main.findViewById(R.id.id_button_server_content));
        SVContentActivity content = started(main, SVContentActivity.class).get();
        // The screen asks for its listing as soon as it opens. The refusal shows this toast.
        waitForToast(before, content.getString(R.string.IDS_STRING_56));

        before = toasts();
        click(content.findViewById(R.id.id_button_content_type));
        // Switching the type asks for a new listing, which is refused again and shows the same
        // toast.
        choose(content, R.string.IDS_STRING_52);
        waitForToast(before, content.getString(R.string.IDS_STRING_56));

        String folder = SVCContentData.instance().mNoteFolder;
        // The listed name carries "u1" and the prefix, but the local path below uses name alone.
        // For "pic.png" the row is "u1" + prefix + "pic.png" and the file becomes ".../pic.png".
        answerListing(content, new CKFTPFileInfo(folder, "u1" + Config.FILENAME_PREFIX_STRING + name, 4000, false));
        before = toasts();
        click(row(content, 0).findViewById(R.id.id_button_share));
        // The download behind the share button is refused, and this toast shows it.
        waitForToast(before, content.getString(R.string.IDS_STRING_61));

        String localPath = GlobalUtil.getDocTempStoragePath(content, folder) + "/" + name;
        // A real 64×48 PNG is written at the path, so the board has an image it can actually open.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(localPath)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Reports success for the local path. The screen then finishes with its result, which
        // returnResult passes back to MainActivity.
        answer(content, CKFTPHandler.MSG_CKFTP_SHARE_FILE, localPath, 1);
        returnResult(main, content);
        return localPath;
    }

    /** A private field, read where the screen keeps what the test hands on. */
    public static Object field(Object owner, String name) {
        try {
            // getDeclaredField searches only the object's own runtime class, not its superclasses.
            // A missing field fails the test with an AssertionError.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
