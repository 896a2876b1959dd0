/*
 * Drives SVContentActivity from the board's server button using the HostScreens helpers. No server
 * answers, so every listing request ends in the IDS_STRING_56 toast, and tests give the screen
 * their own listings through answerListing. The tests read and check process-wide state:
 * SVCContentData.instance().mCommonFolder holds the folder being shown, and
 * ProgressAlert.mProgress is null when no progress dialog is open. The user type is also
 * process-wide, so the @After method resets it.
 */
package com.galredor.moafactory.ui.list;

import static com.galredor.moafactory.ui.main.HostScreens.answerListing;
import static com.galredor.moafactory.ui.main.HostScreens.choose;
import static com.galredor.moafactory.ui.main.HostScreens.click;
import static com.galredor.moafactory.ui.main.HostScreens.field;
import static com.galredor.moafactory.ui.main.HostScreens.idle;
import static com.galredor.moafactory.ui.main.HostScreens.row;
import static com.galredor.moafactory.ui.main.HostScreens.rowTitle;
import static com.galredor.moafactory.ui.main.HostScreens.started;
import static com.galredor.moafactory.ui.main.HostScreens.toasts;
import static com.galredor.moafactory.ui.main.HostScreens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.galredor.moafactory.R;
import com.galredor.moafactory.common.Config;
import com.galredor.moafactory.gate.moa.OWTMoaHandler;
import com.galredor.moafactory.gate.moa.OWTMoaLocal;
import com.galredor.moafactory.lib.ftp.cktp.CKFTPFileInfo;
import com.galredor.moafactory.ui.base.ProgressAlert;
import com.galredor.moafactory.ui.docs.MediaStoreStandIn;
import com.galredor.moafactory.ui.list.content.server.ui.SVCContentData;
import com.galredor.moafactory.ui.list.content.server.ui.SVContentActivity;
import com.galredor.moafactory.ui.main.HostScreens;
import com.galredor.moafactory.ui.main.MainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** SVContentActivity, the server content screen, as the board's server button opens it. */
@RunWith(RobolectricTestRunner.class)
public class ServerContentScreenTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The user type is process-wide: later tests start as a plain user. */
    @After
    public void plainUser() {
        // uploadThatSendsNothingClosesItsDialog switches to MOA_USERTYPE_OWNER, and without this
        // reset the next test would start as the owner.
        OWTMoaHandler.instance().getLocal().mUserType = OWTMoaLocal.MOA_USERTYPE_NORMAL;
    }

    /** Opens SVContentActivity from the board's server button; its listing ends at the refused unlock. */
    private static SVContentActivity openContent() {
        MainActivity main = HostScreens.startMain().get();
        // The toast count is read before the click, so waitForToast only accepts an IDS_STRING_56
        // toast shown after it and not one left from before.
        int before = toasts();
        click(main.findViewById(R.id.id_button_server_content));
        SVContentActivity content = started(main, SVContentActivity.class).get();
        waitForToast(before, content.getString(R.string.IDS_STRING_56));
        return content;
    }

    @Test
    public void opensFromHostAndShowsRefusedListing() {
        SVContentActivity content = openContent();

        // A refused listing leaves the grid empty and closes its progress dialog.
        assertEquals(0, ((GridView) content.findViewById(R.id.id_grid_content)).getCount());
        assertNull(ProgressAlert.mProgress);
    }

    @Test
    public void listingShowsFoldersFirstEntersFolderAndGoesUp() {
        SVContentActivity content = openContent();
        String root = SVCContentData.instance().mCommonFolder;
        TextView title = content.findViewById(R.id.id_text_title);
        String rootTitle = title.getText().toString();
        View up = content.findViewById(R.id.id_button_up_folder);

        // The file is given first and the folder second, yet the folder is shown first. The file's
        // title drops the "u1" and FILENAME_PREFIX_STRING part, so "u1" + prefix + "a.jpg" shows
        // as "a.jpg". At the root the up button is hidden.
        answerListing(content,
                new CKFTPFileInfo(root, "u1" + Config.FILENAME_PREFIX_STRING + "a.jpg", 10, false),
                new CKFTPFileInfo(root, "F", 0, true));
        assertEquals("F", rowTitle(content, 0));
        assertEquals("a.jpg", rowTitle(content, 1));
        assertFalse(up.isShown());

        // The folder's own listing is asked for, and refused.
        int before = toasts();
        // Tapping the folder row's select button enters the folder. mCommonFolder becomes root +
        // "/F", the title becomes "[" + IDS_STRING_51 + "] F" and the up button appears.
        click(row(content, 0).findViewById(R.id.id_button_select));
        waitForToast(before, content.getString(R.string.IDS_STRING_56));
        assertEquals(String.format("[%s] F", content.getString(R.string.IDS_STRING_51)), title.getText().toString());
        assertEquals(root + "/F", SVCContentData.instance().mCommonFolder);
        assertTrue(up.isShown());

        before = toasts();
        // Going up restores the root title and folder and hides the up button again, after another
        // refused listing.
        click(up);
        waitForToast(before, content.getString(R.string.IDS_STRING_56));
        assertEquals(rootTitle, title.getText().toString());
        assertEquals(root, SVCContentData.instance().mCommonFolder);
        assertFalse(up.isShown());
    }

    /** The upload menu's PDF picker answers with this file; the upload starts 100 ms later. */
    private static void uploadPdf(SVContentActivity content, File pdf) {
        // The PDF is registered under the external files content URI, and the Uri returned here
        // becomes the picker's answer.
        Uri picked = MediaStoreStandIn.add(MediaStore.Files.getContentUri("external"), pdf);
        click(content.findViewById(R.id.id_button_upload_file));
        choose(content, R.string.docs_toolname_pdf);
        // The picker is the next activity started for a result. Replying to that same intent with
        // RESULT_OK and the Uri sends the answer to the screen's result handling.
        Intent get = shadowOf(content).getNextStartedActivityForResult().intent;
        shadowOf(content).receiveResult(get, Activity.RESULT_OK, new Intent().setData(picked));
        // The sleep uses real time to cover the upload's 100 ms delay. idle() then runs the
        // main-looper tasks queued meanwhile.
        SystemClock.sleep(100);
        idle();
    }

    /** Uploads that send nothing close the progress dialog they opened. */
    @Test
    public void uploadThatSendsNothingClosesItsDialog() throws Exception {
        // The media store is installed before the screen opens, so the picked Uri resolves to a
        // file under "picked".
        MediaStoreStandIn.install(folder.newFolder("picked"));
        File pdf = folder.newFile("doc.pdf");
        // The file holds plain text, not a PDF, so the later note upload gets no pages from it.
        Files.write(pdf.toPath(), "no pdf".getBytes());
        SVContentActivity content = openContent();

        // A name already listed is refused.
        answerListing(content, new CKFTPFileInfo(SVCContentData.instance().mCommonFolder,
                "u1" + Config.FILENAME_PREFIX_STRING + "doc.pdf", 10, false));
        uploadPdf(content, pdf);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(content.getString(R.string.IDS_STRING_69), message.getText().toString());
        assertNull(ProgressAlert.mProgress);

        // A teacher's note upload of a PDF that gives no pages.
        OWTMoaHandler.instance().getLocal().mUserType = OWTMoaLocal.MOA_USERTYPE_OWNER;
        int before = toasts();
        click(content.findViewById(R.id.id_button_content_type));
        choose(content, R.string.IDS_STRING_52);
        waitForToast(before, content.getString(R.string.IDS_STRING_56));
        uploadPdf(content, pdf);
        // The page-less PDF ends the upload, and the dialog it opened must be closed.
        assertNull(ProgressAlert.mProgress);
    }

    /** A refused share-all download ends the batch: nothing of it is left for the next one. */
    @Test
    public void refusedShareAllLeavesNoQueue() {
        SVContentActivity content = openContent();
        String root = SVCContentData.instance().mCommonFolder;
        answerListing(content,
                new CKFTPFileInfo(root, "u1" + Config.FILENAME_PREFIX_STRING + "a.jpg", 10, false),
                new CKFTPFileInfo(root, "u1" + Config.FILENAME_PREFIX_STRING + "b.jpg", 10, false));

        int before = toasts();
        // Share-all over two files asks for a download that is refused with IDS_STRING_58. The
        // private listShareContent, read by reflection, must be empty afterwards so nothing
        // carries over to the next batch.
        click(content.findViewById(R.id.id_button_share_all));
        waitForToast(before, content.getString(R.string.IDS_STRING_58));
        assertTrue(((List<?>) field(content, "listShareContent")).isEmpty());
        assertNull(ProgressAlert.mProgress);
    }

    /** A storage permission request that was interrupted answers with empty arrays. */
    @Test
    public void interruptedPermissionAnswerIsIgnored() {
        SVContentActivity content = openContent();
        // The private request code is read by reflection. Empty permission and result arrays must
        // not open a progress dialog.
        content.onRequestPermissionsResult((Integer) field(content, "PERMISSION_WRITE_EXTERNAL_STORAGE"), new String[0], new int[0]);
        assertNull(ProgressAlert.mProgress);
    }

    /** A folder row scrolled out and reused for a file: tapping the file's title opens nothing. */
    @Test
    public void recycledFileRowTitleOpensNothing() {
        SVContentActivity content = openContent();
        String root = SVCContentData.instance().mCommonFolder;
        // The 40 folders F00 to F39 come before the file, so the file is at position 40, the last
        // row. Its row must come from a reused folder row once the grid scrolls.
        CKFTPFileInfo[] entries = new CKFTPFileInfo[41];
        for (int i = 0; i < 40; i++) {
            entries[i] = new CKFTPFileInfo(root, String.format("F%02d", i), 0, true);
        }
        entries[40] = new CKFTPFileInfo(root, "u1" + Config.FILENAME_PREFIX_STRING + "z.jpg", 10, false);
        answerListing(content, entries);

        GridView grid = content.findViewById(R.id.id_grid_content);
        // The grid scrolls a quarter of its height at a time until position 40 is visible, so
        // views from rows scrolled off the top are reused for the rows below.
        while (grid.getLastVisiblePosition() < 40) {
            grid.scrollListBy(grid.getHeight() / 4);
        }
        assertEquals("z.jpg", rowTitle(content, 40));
        click(row(content, 40).findViewById(R.id.id_text_title));
        // Tapping the title of the reused row must leave the current folder at the root and not
        // enter a folder.
        assertEquals(root, SVCContentData.instance().mCommonFolder);
    }
}
