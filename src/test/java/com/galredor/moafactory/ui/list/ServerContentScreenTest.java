package com.galredor.moafactory.ui.list;

import static com.galredor.moafactory.ui.main.HostScreens.answerListing;
import static com.galredor.moafactory.ui.main.HostScreens.click;
import static com.galredor.moafactory.ui.main.HostScreens.row;
import static com.galredor.moafactory.ui.main.HostScreens.rowTitle;
import static com.galredor.moafactory.ui.main.HostScreens.started;
import static com.galredor.moafactory.ui.main.HostScreens.toasts;
import static com.galredor.moafactory.ui.main.HostScreens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.galredor.moafactory.R;
import com.galredor.moafactory.common.Config;
import com.galredor.moafactory.lib.ftp.cktp.CKFTPFileInfo;
import com.galredor.moafactory.ui.base.ProgressAlert;
import com.galredor.moafactory.ui.list.content.server.ui.SVCContentData;
import com.galredor.moafactory.ui.list.content.server.ui.SVContentActivity;
import com.galredor.moafactory.ui.main.HostScreens;
import com.galredor.moafactory.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SVContentActivity, the server content screen, as the board's server button opens it. */
@RunWith(RobolectricTestRunner.class)
public class ServerContentScreenTest {

    /** Opens SVContentActivity from the board's server button; its listing ends at the refused unlock. */
    private static SVContentActivity openContent() {
        MainActivity main = HostScreens.startMain().get();
        int before = toasts();
        click(main.findViewById(R.id.id_button_server_content));
        SVContentActivity content = started(main, SVContentActivity.class).get();
        waitForToast(before, content.getString(R.string.IDS_STRING_56));
        return content;
    }

    @Test
    public void opensFromHostAndShowsRefusedListing() {
        SVContentActivity content = openContent();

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

        answerListing(content,
                new CKFTPFileInfo(root, "u1" + Config.FILENAME_PREFIX_STRING + "a.jpg", 10, false),
                new CKFTPFileInfo(root, "F", 0, true));
        assertEquals("F", rowTitle(content, 0));
        assertEquals("a.jpg", rowTitle(content, 1));
        assertFalse(up.isShown());

        // The folder's own listing is asked for, and refused.
        int before = toasts();
        click(row(content, 0).findViewById(R.id.id_button_select));
        waitForToast(before, content.getString(R.string.IDS_STRING_56));
        assertEquals(String.format("[%s] F", content.getString(R.string.IDS_STRING_51)), title.getText().toString());
        assertEquals(root + "/F", SVCContentData.instance().mCommonFolder);
        assertTrue(up.isShown());

        before = toasts();
        click(up);
        waitForToast(before, content.getString(R.string.IDS_STRING_56));
        assertEquals(rootTitle, title.getText().toString());
        assertEquals(root, SVCContentData.instance().mCommonFolder);
        assertFalse(up.isShown());
    }
}
