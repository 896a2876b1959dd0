/*
 * Exercises the toolbar's drawing tools on the first page. A click on a button picks that tool,
 * and a second click on the same button opens the tool's popup; Whiteboard.drag then sends a touch
 * path to the page. Results are read back from board.screen() pixels, with near() allowing small
 * colour differences. They are also read from the page's draw-object list, which getDrawObjList
 * looks up by the page's background file name and which is null, not empty, when the page holds no
 * objects.
 */
package com.galredor.moafactory.ui.docs;

import static com.galredor.moafactory.ui.docs.Whiteboard.click;
import static com.galredor.moafactory.ui.docs.Whiteboard.near;
import static com.galredor.moafactory.ui.docs.Whiteboard.pixel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.galredor.moafactory.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Drawing on the first whiteboard page with the toolbar's tools, checked on what the page shows
 * (the page is 320 x 366 here; the white board image fills y 93 to 273).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhiteboardDrawTest {

    /**
     * Three points along y 150, inside the board image that spans y 93 to 273; a drag through them
     * makes a 240 px horizontal stroke.
     */
    private static final PointF LEFT = new PointF(40, 150);
    private static final PointF MIDDLE = new PointF(160, 150);
    private static final PointF RIGHT = new PointF(280, 150);

    private Whiteboard board;

    @Before
    public void start() throws Exception {
        board = Whiteboard.start(false);
    }

    @After
    public void finish() {
        board.finish();
    }

    /** A pen stroke across the page, with the pen button's default pen. */
    private void drawLine() {
        click(board.tool("bt_pen"));
        board.drag(LEFT, MIDDLE, RIGHT);
    }

    private static boolean white(int color) {
        return near(color, Color.WHITE);
    }

    @Test
    public void penStrokeIsDrawn() {
        drawLine();

        Bitmap screen = board.screen();
        // (100, 150) lies between LEFT and MIDDLE, so black there shows the points are joined into
        // a line; (160, 170) is 20 px below the stroke and must stay white.
        assertTrue(near(pixel(screen, MIDDLE), Color.BLACK));
        assertTrue(near(pixel(screen, new PointF(100, 150)), Color.BLACK));
        assertTrue(white(pixel(screen, new PointF(160, 170))));
        // One stroke makes exactly one draw object.
        assertEquals(1, board.docs.mUserDocsManage.getDrawObjManage().getDrawObjList(board.page().getBkFileName()).size());
    }

    @Test
    public void penPopupColourAndWidthApplyToNextStroke() {
        click(board.tool("bt_pen"));
        click(board.tool("bt_pen"));  // the pen is the tool now, so the pen's popup opens
        View style = board.popup();
        GridView colours = style.findViewById(R.id.gridViewColors);
        // The colour cell must be on screen before it is clicked; position 3 is passed both as the
        // child view and as its index.
        assertTrue(colours.getChildAt(3).isShown());
        colours.performItemClick(colours.getChildAt(3), 3, 0);  // red
        click(style.findViewById(R.id.penline4));  // width 20
        board.drag(LEFT, MIDDLE, RIGHT);

        Bitmap screen = board.screen();
        assertTrue(near(pixel(screen, MIDDLE), Color.RED));
        // At width 20 the stroke reaches about 10 px either side of y 150, so y 158 is red and y
        // 170 is white.
        assertTrue(near(pixel(screen, new PointF(160, 158)), Color.RED));
        assertTrue(white(pixel(screen, new PointF(160, 170))));
    }

    @Test
    public void rectangleIsDrawn() {
        click(board.tool("bt_figure"));  // picks the figure tool (a line at first)
        click(board.tool("bt_figure"));
        click(board.popup().findViewById(R.id.figure_rect));
        board.drag(new PointF(60, 120), new PointF(160, 180), new PointF(260, 240));

        Bitmap screen = board.screen();
        // The rectangle spans (60, 120) to (260, 240), and the four points checked are the middles
        // of its edges; the centre (160, 180) staying white shows an outline, not a filled shape.
        assertTrue(near(pixel(screen, new PointF(60, 180)), Color.BLACK));
        assertTrue(near(pixel(screen, new PointF(260, 180)), Color.BLACK));
        assertTrue(near(pixel(screen, new PointF(160, 120)), Color.BLACK));
        assertTrue(near(pixel(screen, new PointF(160, 240)), Color.BLACK));
        assertTrue(white(pixel(screen, new PointF(160, 180))));
    }

    @Test
    public void eraserPenErasesUnderItAndEraseAllClearsThePage() {
        drawLine();
        click(board.tool("bt_erase"));  // the pen eraser at first
        // A vertical eraser drag crosses the stroke only at MIDDLE; (100, 150) staying black shows
        // that only the part under the eraser goes.
        board.drag(new PointF(160, 110), new PointF(160, 150), new PointF(160, 190));

        Bitmap screen = board.screen();
        assertTrue(white(pixel(screen, MIDDLE)));
        assertTrue(near(pixel(screen, new PointF(100, 150)), Color.BLACK));

        click(board.tool("bt_erase"));  // the eraser is the tool now, so its popup opens
        board.choose(R.string.docs_toolname_eraseall);

        assertTrue(white(pixel(board.screen(), new PointF(100, 150))));
        // After erase all, the page's object list is gone altogether: null rather than empty.
        assertNull(board.docs.mUserDocsManage.getDrawObjManage().getDrawObjList(board.page().getBkFileName()));
    }

    @Test
    public void objectIsMoved() {
        drawLine();
        click(board.tool("bt_objmove"));
        // The drag starts on the stroke at (100, 150) and ends 80 px lower. (220, 230) is another
        // point of the stroke moved by the same 80 px, so the whole object moves, not just the
        // part touched.
        board.drag(new PointF(100, 150), new PointF(100, 190), new PointF(100, 230));

        Bitmap screen = board.screen();
        assertTrue(white(pixel(screen, new PointF(100, 150))));
        assertTrue(near(pixel(screen, new PointF(100, 230)), Color.BLACK));
        assertTrue(near(pixel(screen, new PointF(220, 230)), Color.BLACK));
    }

    /** The menu offers undo and redo only when there is something to undo or redo. */
    @Test
    public void undoHidesTheStrokeAndRedoBringsItBack() {
        click(board.tool("bt_obj"));
        assertFalse(board.item(R.string.docs_toolname_undo).isEnabled());
        assertFalse(board.item(R.string.docs_toolname_redo).isEnabled());
        // Closes the menu opened by bt_obj before the stroke is drawn.
        board.touchOutsidePopup();
        drawLine();

        click(board.tool("bt_obj"));
        // With one stroke done there is something to undo but nothing to redo; after the undo only
        // redo is on.
        assertFalse(board.item(R.string.docs_toolname_redo).isEnabled());
        board.choose(R.string.docs_toolname_undo);
        assertTrue(white(pixel(board.screen(), MIDDLE)));

        click(board.tool("bt_obj"));
        assertFalse(board.item(R.string.docs_toolname_undo).isEnabled());
        board.choose(R.string.docs_toolname_redo);
        assertTrue(near(pixel(board.screen(), MIDDLE), Color.BLACK));
    }

    /** Moves that come one sample each (none batched) draw the stroke through their points. */
    @Test
    public void penStrokeFollowsUnbatchedMoves() {
        click(board.tool("bt_pen"));
        View page = board.page();
        // All events share the down time t, and each move is its own event 1 ms later with no
        // history, so the page gets exactly one sample per move.
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 150, 0));
        for (int i = 1; i <= 12; i++) {  // down to (160, 210) and up again to (280, 150)
            // x = 40 + 20i runs from 60 to 280, and y = 210 − 10|i − 6| dips to 210 at i = 6 (x
            // 160). i = 3 gives (100, 180), the point checked below, which lies off the straight
            // line from LEFT to RIGHT.
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 40 + i * 20, 210 - Math.abs(i - 6) * 10, 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 13, MotionEvent.ACTION_UP, 280, 150, 0));
        Whiteboard.idle();

        assertTrue(near(pixel(board.screen(), new PointF(100, 180)), Color.BLACK));
    }

    /** A touch that neither travels nor moves long enough is no stroke. */
    @Test
    public void shortTouchDrawsNothing() {
        click(board.tool("bt_pen"));
        // The finger moves only 3 px right and 2 px down from MIDDLE.
        board.drag(MIDDLE, new PointF(163, 152));

        // No draw object is made, and the pixel between the start and end of the touch stays
        // white.
        assertNull(board.docs.mUserDocsManage.getDrawObjManage().getDrawObjList(board.page().getBkFileName()));
        assertTrue(white(pixel(board.screen(), new PointF(162, 151))));
    }
}
