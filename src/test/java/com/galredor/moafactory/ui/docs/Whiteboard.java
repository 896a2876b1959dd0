/*
 * Drives MainActivity under Robolectric through its views. The click, popup and menu helpers find
 * items by their visible title. drag sends batched touch streams to the selected BoardView, and
 * screen and pixel read the result back. Everything runs on the paused main looper, so each action
 * ends with idle to run the posted work before the next assertion. start must be the first call in
 * a test because it resets process-wide state; finish tears the activity down.
 */
package com.galredor.moafactory.ui.docs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.galredor.moafactory.R;
import com.galredor.moafactory.common.BoardData;
import com.galredor.moafactory.common.Config;
import com.galredor.moafactory.gate.moa.OWTMoaHandler;
import com.galredor.moafactory.gate.moa.OWTMoaLocal;
import com.galredor.moafactory.ui.docs.data.DocsListManage;
import com.galredor.moafactory.ui.docs.pkt.JsonObj;
import com.galredor.moafactory.ui.docs.pkt.PktObj;
import com.galredor.moafactory.ui.docs.view.BoardView;
import com.galredor.moafactory.ui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The whiteboard as MainActivity hosts it, used as a user would: toolbar buttons and popup items
 * are clicked, touches are sent to the page's BoardView, and what it shows is read back as pixels.
 */
public final class Whiteboard {

    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final DocsFragment docs;

    private Whiteboard(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
        // Read after setup, so it is the fragment this activity created.
        this.docs = DocsFragment.mThis;
    }

    /**
     * Builds MainActivity with the state LoginActivity leaves: without an account no local user
     * and no teacher id; with an account the local user is the owner and the board's teacher.
     */
    static Whiteboard start(boolean withAccount) throws ReflectiveOperationException {
        // A new process has none of the packet handlers that an earlier board created, and its
        // FileProvider has not yet cached the storage folders (each test has its own).
        JsonObj.release();
        PktObj.release();
        // sCache is a private static map, so it is reached by reflection.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();

        // All of this state is set before MainActivity is built, because its onCreate reads the
        // local user and the teacher id.
        OWTMoaLocal local = OWTMoaHandler.instance().getLocal();
        Config.userAcccountOn = withAccount;
        if (withAccount) {
            local.setData("[{\"identification\":\"teacher1\",\"name\":\"Teacher\",\"school\":\"s1\",\"istutor\":1}]");
            BoardData.teacherUID = local.mUID;
        } else {
            // Matches MainActivity's no-account path: the null UID becomes an empty user id, and
            // the empty teacherUID becomes null.
            local.mUID = null;
            local.mName = null;
            BoardData.teacherUID = "";
        }

        // setup runs the full lifecycle; idle then runs the work the fragment posted.
        Whiteboard board = new Whiteboard(Robolectric.buildActivity(MainActivity.class).setup());
        idle();
        return board;
    }

    void finish() {
        // Runs the lifecycle in order, so onDestroy releases the recorder if one was created.
        controller.pause().stop().destroy();
        idle();
    }

    static void idle() {
        // Runs every task due now on the main looper without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets a second of frames pass. Views that animate while they are drawn (the drawer slides
     * in computeScroll) get each frame drawn, as the screen would.
     */
    void settle() {
        View window = activity.getWindow().getDecorView();
        // One off-screen canvas is reused; only the side effects of drawing matter.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms advance the clock by 960 ms.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(canvas);
        }
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses wall time, and the sleep gives other threads time to post their
        // results before the next idle.
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            // Fails the test once ten seconds pass without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    DocsListManage pages() {
        return docs.mUserDocsManage.getDocsListManage();
    }

    BoardView page() {
        // Fails with a ClassCastException if the selected page is not a BoardView.
        return (BoardView) pages().getSelectedView();
    }

    /** The page the pager has on screen. */
    View shownPage() {
        ViewGroup pager = docs.getView().findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The shown page is the one whose left edge equals the pager's scroll offset, e.g. the
            // second page, at left 800, when scrollX is 800.
            if (page.getLeft() == pager.getScrollX() && page.isShown()) return page;
        }
        return null;
    }

    /** A toolbar view of the board, found by its tag. */
    View tool(String tag) {
        View view = docs.getView().findViewWithTag(tag);
        assertNotNull(tag, view);
        return view;
    }

    /** Clicks a view the user can see and reach. */
    static void click(View view) {
        assertTrue("not shown: " + view, view.isShown());
        // checkedPerformClick also fails on a disabled view, where performClick would silently do
        // nothing.
        shadowOf(view).checkedPerformClick();
        idle();
    }

    /** The content of the popup window shown last. */
    View popup() {
        // The window manager keeps the added views in order, so the last one is the newest window.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        View top = windows.get(windows.size() - 1);
        // If only the activity window is present, there is no popup to act on.
        assertTrue("no popup shown", top != activity.getWindow().getDecorView());
        return top;
    }

    /** The item with this title in the popup shown last. */
    View item(int titleId) {
        String title = activity.getString(titleId);
        TextView text = findText(popup(), title);
        assertNotNull("no item " + title, text);
        // The title's parent is taken as the clickable item.
        return (View) text.getParent();
    }

    /** Chooses the item with this title in the popup shown last. */
    void choose(int titleId) {
        click(item(titleId));
    }

    /** A touch outside the popup shown last, which closes it. */
    void touchOutsidePopup() {
        long now = SystemClock.uptimeMillis();
        // ACTION_OUTSIDE at 0,0 goes to the touch interceptor that PopupWindows installs, which
        // dismisses the window.
        send(popup(), MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        idle();
    }

    /** The item with this title in the menu list (a context menu) shown last. */
    View menuItem(int titleId) {
        String title = activity.getString(titleId);
        ListView list = findList(popup());
        assertNotNull("no menu list", list);
        View item = row(list, title);
        assertNotNull("no item " + title, item);
        return item;
    }

    /** Chooses the item with this title in the menu list shown last. */
    void chooseFromMenu(int titleId) {
        View item = menuItem(titleId);
        // A disabled menu entry fails the test instead of being clicked.
        assertTrue(item.isEnabled());
        ListView list = (ListView) item.getParent();
        // performItemClick needs the adapter position, which can differ from the child index when
        // the list is scrolled.
        int position = list.getPositionForView(item);
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
        idle();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The child of the list (or other group) that shows this text. */
    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        return null;
    }

    /** The text view under view that shows this text. */
    public static TextView findText(View view, String text) {
        // contentEquals compares against any CharSequence, including spanned text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A finger drawn over the page through the given view points. Each move arrives with batched
     * samples, as on a device; BoardView draws a move's batched samples.
     */
    void drag(PointF... points) {
        BoardView view = page();
        long down = SystemClock.uptimeMillis();
        PointF first = points[0];
        // Example: drag(a, b, c) sends DOWN at a at 0 ms, then one MOVE ending at b at 20 ms and
        // one ending at c at 40 ms, each with ten samples along its segment, then UP at c at 60
        // ms.
        send(view, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, first.x, first.y, 0));
        for (int i = 1; i < points.length; i++) {
            PointF from = points[i - 1];
            PointF to = points[i];
            long t = down + i * 20L;
            // The event starts at the from point. Each addBatch moves the previous sample into
            // history, so the final position is to.
            MotionEvent move = MotionEvent.obtain(down, t - 10, MotionEvent.ACTION_MOVE, from.x, from.y, 0);
            for (int step = 1; step <= 10; step++) {
                move.addBatch(t - 10 + step, from.x + (to.x - from.x) * step / 10f,
                        from.y + (to.y - from.y) * step / 10f, 1f, 1f, 0);
            }
            send(view, move);
        }
        PointF last = points[points.length - 1];
        send(view, MotionEvent.obtain(down, down + points.length * 20L, MotionEvent.ACTION_UP, last.x, last.y, 0));
        idle();
    }

    private static void send(View view, MotionEvent event) {
        view.dispatchTouchEvent(event);
        // Events are recycled right after dispatch, so a view must not keep them.
        event.recycle();
    }

    /** What the page shows now, as the screen would. */
    Bitmap screen() {
        BoardView view = page();
        // Drawn through view.draw, so the image matrix and the strokes appear as they would on
        // screen.
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        return picture;
    }

    /** Where a point of the page's original image (the packets' coordinates) is on the view. */
    PointF onView(float imageX, float imageY) {
        BoardView view = page();
        // Maps an image point to the view in two steps: scale by density over sample size, then
        // apply the image matrix. Example: density 2 and sample size 4 halve the point, so (400,
        // 200) becomes (200, 100) before the matrix.
        float[] point = {imageX * view.getDensity() / view.getImageSampleSize(),
                imageY * view.getDensity() / view.getImageSampleSize()};
        view.getImageMatrix().mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    static boolean near(int color, int expected) {
        // Each channel may differ by up to 39, which allows for antialiasing and blending; alpha
        // is ignored.
        return Math.abs(Color.red(color) - Color.red(expected)) < 40
                && Math.abs(Color.green(color) - Color.green(expected)) < 40
                && Math.abs(Color.blue(color) - Color.blue(expected)) < 40;
    }

    static int pixel(Bitmap picture, PointF point) {
        // Coordinates are rounded, so 10.5 maps to 11; a point outside the bitmap throws.
        return picture.getPixel(Math.round(point.x), Math.round(point.y));
    }
}
