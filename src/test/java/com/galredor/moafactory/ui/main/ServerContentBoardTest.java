/*
 * Runs the board against server content end to end. One test shares an image from the note folder
 * and checks it opens as a new selected page with the downloaded file as its background. The other
 * test submits note pages through the save tool's menu and checks what SubmitContentHandler
 * queues, for the current page and then for all pages. HostScreens provides every step, and the
 * @After method resets the content mode, which a share switches to note mode.
 */
package com.galredor.moafactory.ui.main;

import static com.galredor.moafactory.ui.main.HostScreens.choose;
import static com.galredor.moafactory.ui.main.HostScreens.click;
import static com.galredor.moafactory.ui.main.HostScreens.shareNoteImage;
import static com.galredor.moafactory.ui.main.HostScreens.toasts;
import static com.galredor.moafactory.ui.main.HostScreens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galredor.moafactory.R;
import com.galredor.moafactory.common.BoardData;
import com.galredor.moafactory.ui.docs.DocsFragment;
import com.galredor.moafactory.ui.docs.view.BoardView;
import com.galredor.moafactory.ui.list.content.server.submit.SubmitContentHandler;
import com.galredor.moafactory.ui.list.content.server.submit.SubmitContentInfo;
import com.galredor.moafactory.ui.list.content.server.ui.SVCContentData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Server content on the board: a shared file opens as a page, and a note page is submitted. */
@RunWith(RobolectricTestRunner.class)
public class ServerContentBoardTest {

    /** The mode is process-wide: later tests start on the common board. */
    @After
    public void commonMode() {
        BoardData.serverContentMode = BoardData.SERVER_CONTENT_COMMON;
    }

    @Test
    public void sharedNoteImageOpensOnBoard() throws Exception {
        // startMain gives a board with one blank page.
        MainActivity main = HostScreens.startMain().get();
        String localPath = shareNoteImage(main, "pic.png");

        DocsFragment docs = DocsFragment.mThis;
        // The shared image adds a second page after the blank one, and that new page is the
        // selected view.
        assertEquals(2, docs.getPageCount());
        BoardView page = (BoardView) docs.mUserDocsManage.getDocsListManage().getSelectedView();
        assertEquals(localPath, page.getBkFilePath());
        assertTrue(page.isShown());
        // Choosing the note type on the content screen set this process-wide mode, which the
        // @After method puts back.
        assertEquals(BoardData.SERVER_CONTENT_NOTE, BoardData.serverContentMode);
    }

    @Test
    public void submitFillsSubmitContentFromNotePage() throws Exception {
        MainActivity main = HostScreens.startMain().get();
        shareNoteImage(main, "pic.png");
        String folder = SVCContentData.instance().mNoteFolder;

        // In note mode the save tool offers the submit items; the upload is refused.
        int before = toasts();
        // The save tool is found by its tag. In note mode its menu includes the submit items
        // chosen below.
        click(DocsFragment.mThis.getView().findViewWithTag("bt_save"));
        choose(main, R.string.IDS_STRING_79);
        waitForToast(before, main.getString(R.string.IDS_STRING_74));
        // Each submitted page adds an entry to the handler's list. The upload is refused, but the
        // entry stays in the list.
        assertEquals(1, SubmitContentHandler.instance().getCount());
        SubmitContentInfo item = SubmitContentHandler.instance().getAt(0);
        // The server path starts with the note folder and the image's name stem. The full path is
        // shown if the check fails.
        assertTrue(item.serverFilePath, item.serverFilePath.startsWith(folder + "/pic"));
        assertTrue(new File(item.localFilePath).isFile());

        // All pages of three, from the first: the blank whiteboard page is left out, and the
        // earlier submit is not repeated.
        shareNoteImage(main, "pic2.png");
        click(main.findViewById(R.id.id_button_prev_page));
        click(main.findViewById(R.id.id_button_prev_page));
        assertEquals(0, DocsFragment.mThis.getCurrentPageIndex());
        before = toasts();
        click(DocsFragment.mThis.getView().findViewWithTag("bt_save"));
        choose(main, R.string.IDS_STRING_80);
        waitForToast(before, main.getString(R.string.IDS_STRING_74));
        // Counting from page 0, only pic2 is new: the blank page is skipped and pic is already
        // queued. The first entry keeps its place.
        assertEquals(2, SubmitContentHandler.instance().getCount());
        assertEquals(item.serverFilePath, SubmitContentHandler.instance().getAt(0).serverFilePath);
        assertTrue(SubmitContentHandler.instance().getAt(1).serverFilePath.startsWith(folder + "/pic2"));
    }
}
