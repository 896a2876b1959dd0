/*
 * Runs the server-content screen against a loopback Apache FtpServer over plain FTP in active
 * mode. Each test builds the content tree in a temporary home, starts the server without TLS, logs
 * in USER and points FTPConfig at the server's port, then opens the list from MainActivity. The
 * tests cover listing, entering a folder and going back, opening a file as a new board page,
 * uploading, creating and deleting, listing without an account, and a wrong password. Teardown
 * stops the board's transfer worker before the server.
 */
package com.galredor.moafactory.ui.docs.ftp;

import static com.galredor.moafactory.ui.docs.ftp.FileServerScreen.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galredor.moafactory.R;
import com.galredor.moafactory.common.BoardData;
import com.galredor.moafactory.gate.moa.OWTMoaHandler;
import com.galredor.moafactory.ui.docs.DocsFragment;
import com.galredor.moafactory.ui.docs.ServerContentListActivity;
import com.galredor.moafactory.ui.docs.common.DocsGlobal;

import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The server-content screen over plain FTP (active mode) against Apache FtpServer on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ServerContentFtpTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FtpServer server;
    private File content;

    @Before
    public void setUp() throws Exception {
        File home = tmp.newFolder("ftp");
        content = makeContent(home);
        // No key store is passed, so the server speaks plain FTP.
        server = startFtpServer(home, null);
        loginAccount();
        // The port is read only after start, because the server was asked for any free port.
        setServer(DocsFtp.FTPTYPE_COMMON, DocsFtp.FTPMODE_ACTIVE, port(server), FTP_PASSWORD);
    }

    @After
    public void tearDown() {
        // The transfer worker is stopped before the server, so it does not go on running into the
        // next test.
        stopTransfers();
        server.stop();
    }

    private ServerContentListActivity open() {
        return openContent(openMain().get());
    }

    @Test
    public void listsFoldersFirstEntersFolderAndGoesBack() {
        ServerContentListActivity list = open();
        awaitRows(list, "lessons/", "zoo/", "apple.png");

        tapRow(list, "lessons/");
        awaitRows(list, "inner.png");

        list.findViewById(R.id.back).performClick();
        awaitRows(list, "lessons/", "zoo/", "apple.png");
    }

    @Test
    public void opensFileOntoBoard() throws Exception {
        ServerContentListActivity list = open();
        awaitRows(list, "lessons/", "zoo/", "apple.png");
        // The board starts with one page; opening the file must add a second.
        assertEquals(1, DocsFragment.mThis.getPageCount());

        tapRow(list, "apple.png");
        // Tapping a file closes the list at once, and the download finishes later, hence the wait
        // for the page count.
        assertTrue(list.isFinishing());
        await("second page", () -> DocsFragment.mThis.getPageCount() == 2);
        // The downloaded copy is stored under the docs storage path by its shown name, without the
        // owner suffix.
        assertArrayEquals(PNG, Files.readAllBytes(new File(DocsGlobal.getStoragePath_Docs() + "apple.png").toPath()));
    }

    @Test
    public void uploadsPickedImage() throws Exception {
        assertUploadsPickedImage(open(), tmp.newFile("photo.png"), content);
    }

    @Test
    public void createsFolderAndDeletesFileAndFolder() {
        ServerContentListActivity list = open();
        awaitRows(list, "lessons/", "zoo/", "apple.png");

        createFolderAndDeleteItAndFile(list, content);
    }

    /** Without an account the user has no id: the content folder itself is listed. */
    @Test
    public void listsContentAfterLoginWithoutAccount() {
        // With no uid and an empty teacherUID the list shows the content root, where USER's folder
        // appears as a folder row.
        OWTMoaHandler.instance().getLocal().mUID = null;
        BoardData.teacherUID = "";
        ServerContentListActivity list = open();
        awaitRows(list, USER + "/");
    }

    @Test
    public void wrongPasswordShowsConnectionFailed() {
        // Replaces the correct password from setUp before the screen opens.
        setServer(DocsFtp.FTPTYPE_COMMON, DocsFtp.FTPMODE_ACTIVE, port(server), "wrong");
        ServerContentListActivity list = open();
        String failed = list.getString(R.string.docs_fileserver_connect_fail);
        await("connection-failed message", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the list stays empty.
        assertEquals(0, rows(list).size());
    }
}
