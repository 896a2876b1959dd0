/*
 * Follows the board's save button from MainActivity into SVFolderActivity and back. The chooser's
 * first listing is refused. The test then gives it a listing, enters folder "A" and confirms it,
 * and checks the folder path in the result intent. That result is handed back to the host, which
 * saves the current page as a picture in the save folder and tries an upload that is refused. The
 * new file is found by comparing the save folder's names before and after.
 */
package com.galredor.moafactory.ui.list;

import static com.galredor.moafactory.ui.main.HostScreens.answerListing;
import static com.galredor.moafactory.ui.main.HostScreens.click;
import static com.galredor.moafactory.ui.main.HostScreens.returnResult;
import static com.galredor.moafactory.ui.main.HostScreens.row;
import static com.galredor.moafactory.ui.main.HostScreens.rowTitle;
import static com.galredor.moafactory.ui.main.HostScreens.started;
import static com.galredor.moafactory.ui.main.HostScreens.toasts;
import static com.galredor.moafactory.ui.main.HostScreens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.GridView;

import com.galredor.moafactory.R;
import com.galredor.moafactory.gate.moa.OWTMoaHandler;
import com.galredor.moafactory.lib.ftp.cktp.CKFTPFileInfo;
import com.galredor.moafactory.ui.docs.common.DocsGlobal;
import com.galredor.moafactory.ui.list.folder.server.ui.SVFolderActivity;
import com.galredor.moafactory.ui.main.HostScreens;
import com.galredor.moafactory.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The board's save button: SVFolderActivity chooses a server folder, the page is saved and sent there. */
@RunWith(RobolectricTestRunner.class)
public class ServerFolderSaveTest {

    @Test
    public void chosenFolderReturnsAndPageIsSavedForIt() {
        MainActivity main = HostScreens.startMain().get();
        int before = toasts();
        click(main.findViewById(R.id.id_button_save));
        SVFolderActivity chooser = started(main, SVFolderActivity.class).get();
        waitForToast(before, chooser.getString(R.string.IDS_STRING_56));

        // Only folders are listed; entering one asks for its listing, which is refused.
        String root = "/docfiles/contents/" + OWTMoaHandler.instance().getLocal().mUID;
        // Of the two entries only the folder is shown, so the grid count is 1 and "x.jpg" is left
        // out.
        answerListing(chooser, new CKFTPFileInfo(root, "x.jpg", 5, false), new CKFTPFileInfo(root, "A", 0, true));
        assertEquals(1, ((GridView) chooser.findViewById(R.id.id_grid_content)).getCount());
        assertEquals("A", rowTitle(chooser, 0));
        before = toasts();
        // The folder row's next button enters "A", which asks for a listing that is refused.
        click(row(chooser, 0).findViewById(R.id.id_button_next));
        waitForToast(before, chooser.getString(R.string.IDS_STRING_56));

        // Select opens a confirm dialog. Its positive button finishes the chooser with RESULT_OK
        // and root + "/A" under INTENT_KEY_FOLDER_PATH.
        click(chooser.findViewById(R.id.id_button_select));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(root + "/A", shadowOf(chooser).getResultIntent().getStringExtra(SVFolderActivity.INTENT_KEY_FOLDER_PATH));

        // The host saves the current page as a picture and uploads it; the upload is refused.
        Set<String> saved = new HashSet<>(Arrays.asList(new File(DocsGlobal.getStoragePath_Save()).list()));
        before = toasts();
        // returnResult hands the chooser's result to MainActivity. The page is saved, and the
        // refused upload shows IDS_STRING_74.
        returnResult(main, chooser);
        waitForToast(before, main.getString(R.string.IDS_STRING_74));
        String[] now = new File(DocsGlobal.getStoragePath_Save()).list();
        // Exactly one name is added, and every name not there before ends in ".jpg".
        assertEquals(saved.size() + 1, now.length);
        for (String name : now) {
            assertTrue(name, saved.contains(name) || name.endsWith(".jpg"));
        }
    }
}
