/*
 * Starts the board logged in, adds pages through the open menu's new-whiteboard item, and checks
 * the current page three ways: the docs' current index, the page list's selected name and the page
 * view shown. The document list is opened from bt_doclist, and its rows are found by their text.
 * Rows are long-pressed with a touch held while the main looper's clock advances. DocsListManage
 * and QuickAction are also driven directly, without the board's menus.
 */
package com.galredor.moafactory.ui.docs;

import static com.galredor.moafactory.ui.docs.Whiteboard.click;
import static com.galredor.moafactory.ui.docs.Whiteboard.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.galredor.moafactory.R;
import com.galredor.moafactory.ui.docs.data.DocsListManage;
import com.galredor.moafactory.ui.docs.toolbar.QuickAction;
import com.galredor.moafactory.ui.docs.toolbar.ToolItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * Pages of the whiteboard after a login with an account (its open menu offers a new whiteboard):
 * adding, turning, picking and deleting pages, the view's zoom, the toolbar's hide button and popups.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhiteboardPagesTest {

    private Whiteboard board;

    @Before
    public void start() throws Exception {
        // true logs in with an account, which gives the open menu the new-whiteboard item that
        // addPage chooses.
        board = Whiteboard.start(true);
    }

    @After
    public void finish() {
        board.finish();
    }

    /**
     * Each call adds one page, which becomes the shown one: after two calls the third page, index
     * 2, is in front.
     */
    private void addPage() {
        click(board.tool("bt_open"));
        board.choose(R.string.IDS_STRING_112);
    }

    /**
     * The docs' index, the list's selection and the view in front must agree; findView(index) is
     * the page view kept for that index.
     */
    private void assertShown(int index, String pageName) {
        assertEquals(index, board.docs.getCurrentPageIndex());
        assertEquals(pageName, board.pages().getSelectedPageName());
        assertSame(board.pages().findView(index), board.shownPage());
    }

    @Test
    public void pageIsAddedAndTurnedWithPrevAndNext() {
        // One added page makes two: index 1, named Page 002.
        addPage();
        assertEquals(2, board.docs.getPageCount());
        assertShown(1, "Page 002");

        View prev = board.activity.findViewById(R.id.id_button_prev_page);
        View next = board.activity.findViewById(R.id.id_button_next_page);
        click(prev);
        assertShown(0, "Page 001");
        click(prev);  // there is no page before the first
        assertShown(0, "Page 001");
        click(next);
        assertShown(1, "Page 002");
        click(next);  // nor one after the last
        assertShown(1, "Page 002");
    }

    @Test
    public void documentListPicksAPageAndDeletesOne() {
        addPage();
        addPage();
        assertShown(2, "Page 003");

        click(board.tool("bt_doclist"));
        board.settle();
        // The list is found by its tag, docs_list_view, like the toolbar buttons.
        ListView list = (ListView) board.tool("docs_list_view");
        assertTrue(list.isShown());
        // row finds the list row showing the given text; it gives null once no row shows it.
        View page2 = row(list, "Page 002");
        list.performItemClick(page2, list.getPositionForView(page2), 0);
        board.settle();
        assertShown(1, "Page 002");
        // Picking a row selects that page and closes the list.
        assertFalse(list.isShown());

        click(board.tool("bt_doclist"));
        board.settle();
        // Page 003 is deleted while Page 002 is shown, so the shown page stays at index 1 and only
        // the count drops to 2.
        longPress(row(list, "Page 003"));
        board.chooseFromMenu(R.string.docs_list_page_delete);
        board.settle();

        assertEquals(2, board.docs.getPageCount());
        assertShown(1, "Page 002");
        assertNull(row(list, "Page 003"));
        assertTrue(row(list, "Page 001") != null && row(list, "Page 002") != null);
    }

    /** The first whiteboard page stays: its menu's delete item is off. */
    @Test
    public void firstPageCannotBeDeleted() {
        click(board.tool("bt_doclist"));
        board.settle();
        longPress(row((ListView) board.tool("docs_list_view"), "Page 001"));

        // The long press on the first page still opens the menu; only its delete item is disabled.
        assertFalse(board.menuItem(R.string.docs_list_page_delete).isEnabled());
    }

    /** Pages whose thumbnail did not decode are deleted and cleared, also with none selected. */
    @Test
    public void pagesWithoutThumbnailOrSelectionAreDeleted() {
        // A list apart from the board, with files that do not exist, so no thumbnail decodes. Two
        // pages go into group Image and one into Scans.
        DocsListManage pages = new DocsListManage();
        View view = new View(board.activity);
        pages.addDoc("Image", "a.png", "/no/such/a.png", view);
        pages.addDoc("Image", "b.png", "/no/such/b.png", view);
        pages.addDoc("Scans", "c.png", "/no/such/c.png", view);

        // Both the two-argument and the one-argument DeleteDoc are used: three pages less two
        // deletions leave one.
        pages.DeleteDoc(0, 0);
        pages.DeleteDoc(1);
        assertEquals(1, pages.getPageCount());
        // removeAll leaves the page list empty, not null.
        pages.removeAll();
        assertTrue(pages.getPageList().isEmpty());
    }

    /** A finger held on a view of the list until the long press fires. */
    private static void longPress(View row) {
        // getLeft and getTop are relative to the parent, so the centre is worked out in the list's
        // coordinates and the touch is sent to the list itself.
        View list = (View) row.getParent();
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // idleFor advances the main looper's clock past the long-press timeout, so the pending
        // long-press callback runs before the finger lifts; the extra 200 ms leaves margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        // The up event keeps the same down time, so it ends this gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        Whiteboard.idle();
    }

    /** On this screen the board's image (decoded at 960 wide) is wider than the page. */
    @Test
    @Config(qualifiers = "w640dp-h480dp")
    public void viewIsFittedOrShownAtActualSize() {
        // The image is 960 wide and the page is narrower, so the fitted zoom is not 100.
        int fit = board.docs.getZoomDocView();
        assertNotEquals(100, fit);

        click(board.tool("bt_view"));  // picks the view tool
        click(board.tool("bt_view"));  // and then opens its menu
        board.choose(R.string.docs_toolname_view100);
        assertEquals(100, board.docs.getZoomDocView());

        click(board.tool("bt_view"));
        board.choose(R.string.docs_toolname_viewfit);
        // Fit after actual size must return the zoom read at the start.
        assertEquals(fit, board.docs.getZoomDocView());
    }

    /** A popup shown centred after an item was chosen in it tells of a plain dismissal. */
    @Test
    public void centredPopupReportsItsDismissal() {
        QuickAction menu = new QuickAction(board.activity);
        // A one-item popup without an icon.
        menu.addActionItem(new ToolItem(1, "One", (Drawable) null));
        // The counter is an array so the lambda can change it.
        int[] dismissed = {0};
        menu.setOnDismissListener((QuickAction.OnDismissListener) () -> dismissed[0]++);
        View anchor = board.tool("bt_pen");
        menu.show(anchor);
        // The click goes to the text's parent, the view that holds the item.
        click((View) Whiteboard.findText(board.popup(), "One").getParent());
        menu.showCenter(anchor);
        board.touchOutsidePopup();
        assertEquals(1, dismissed[0]);
    }

    @Test
    public void toolbarHidesAndShows() {
        // Each button can be brought whole onto the screen (320dp wide here).
        for (String tag : new String[] {"bt_doclist", "bt_hide", "bt_open", "bt_save", "bt_obj",
                "bt_objmove", "bt_view", "bt_pen", "bt_figure", "bt_erase"}) {
            View button = board.tool(tag);
            // requestRectangleOnScreen with immediate set scrolls the toolbar so the whole button
            // is visible. A visible rect as wide as the button shows that it is not clipped, and
            // the tag names a failing button.
            button.requestRectangleOnScreen(new Rect(0, 0, button.getWidth(), button.getHeight()), true);
            Whiteboard.idle();
            Rect shown = new Rect();
            assertTrue(tag, button.getGlobalVisibleRect(shown) && shown.width() == button.getWidth());
        }

        View pen = board.tool("bt_pen");
        assertTrue(pen.isShown());

        // bt_hide toggles: one click hides the other buttons, the next shows them again.
        click(board.tool("bt_hide"));
        assertFalse(pen.isShown());
        click(board.tool("bt_hide"));
        assertTrue(pen.isShown());
    }
}
