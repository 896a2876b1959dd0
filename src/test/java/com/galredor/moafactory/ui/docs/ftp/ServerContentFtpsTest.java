/*
 * Runs the server-content screen against an FTPS server that each test starts on a free loopback
 * port. setUp builds the server's file tree, a key store for the loopback address and the server
 * itself. It then points the process-wide trust-store properties at that key store, logs in and
 * stores the server settings, all before any test opens the main screen. tearDown undoes these
 * steps in reverse. The FileServerScreen helpers drive the screen, and `content` keeps the folder
 * that makeContent returned so that upload checks can look at it.
 */
package com.galredor.moafactory.ui.docs.ftp;

import static com.galredor.moafactory.ui.docs.ftp.FileServerScreen.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.galredor.moafactory.R;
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

/**
 * The server-content screen over implicit FTPS (passive mode) against Apache FtpServer on loopback
 * with a self-signed certificate made at run time. CommonFtpS trusts the platform's default trust
 * store, so the test makes that store the server's key store, as a device that trusts the server would.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerContentFtpsTest {

    /**
     * A fresh temporary root for each test holds the server homes and the generated key stores.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FtpServer server;
    private File content;

    @Before
    public void setUp() throws Exception {
        File home = tmp.newFolder("ftps");
        content = makeContent(home);
        // The certificate is made out to the loopback IP address, which is what the client
        // connects to, so the host check passes here.
        File keyStore = makeKeyStore(tmp.getRoot(), "ip:127.0.0.1");
        server = startFtpServer(home, keyStore);
        // These three properties are JVM-wide and must be set before the first TLS connection.
        // tearDown clears them so later tests in the same process do not inherit them.
        System.setProperty("javax.net.ssl.trustStore", keyStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", KEY_STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // The account login comes before the server settings, and both come before openMain in
        // every test.
        loginAccount();
        setServer(DocsFtp.FTPTYPE_FTPS, DocsFtp.FTPMODE_PASSIVE, port(server), FTP_PASSWORD);
    }

    @After
    public void tearDown() {
        // Transfers are stopped before the server goes down. All three trust-store properties are
        // cleared, including the one that refusesCertificateOfAnotherHost overwrites.
        stopTransfers();
        server.stop();
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
    }

    @Test
    public void listsFoldersFirstAndOpensFileOntoBoard() throws Exception {
        ServerContentListActivity list = openContent(openMain().get());
        // The expected order puts both folders, "lessons/" and "zoo/", before the file. Before the
        // tap the board has only its first page.
        awaitRows(list, "lessons/", "zoo/", "apple.png");
        assertEquals(1, DocsFragment.mThis.getPageCount());

        tapRow(list, "apple.png");
        // Opening the file adds one board page, so the count goes from 1 to 2. The downloaded copy
        // in the docs storage folder must match PNG byte for byte.
        await("second page", () -> DocsFragment.mThis.getPageCount() == 2);
        assertArrayEquals(PNG, Files.readAllBytes(new File(DocsGlobal.getStoragePath_Docs() + "apple.png").toPath()));
    }

    @Test
    public void uploadsPickedImage() throws Exception {
        // The picked file is a new empty temporary file. `content` is passed in so the helper can
        // check where the upload lands on the server side.
        assertUploadsPickedImage(openContent(openMain().get()), tmp.newFile("photo.png"), content);
    }

    /** A trusted certificate made out to another host is refused: no rows, the connection-failed message. */
    @Test
    public void refusesCertificateOfAnotherHost() throws Exception {
        // A second server gets its own home and a certificate for a DNS name instead of the
        // loopback IP. Because the trust store points at this key store, the certificate is
        // trusted and only its host name does not match.
        File home = tmp.newFolder("other");
        makeContent(home);
        File keyStore = makeKeyStore(home, "dns:files.example");
        FtpServer other = startFtpServer(home, keyStore);
        try {
            // Only the store path changes here. The password and the PKCS12 type set in setUp
            // still apply.
            System.setProperty("javax.net.ssl.trustStore", keyStore.getAbsolutePath());
            setServer(DocsFtp.FTPTYPE_FTPS, DocsFtp.FTPMODE_PASSIVE, port(other), FTP_PASSWORD);
            ServerContentListActivity list = openContent(openMain().get());
            String failed = list.getString(R.string.docs_fileserver_connect_fail);
            // The refusal shows up only as the connection-failed toast, so the test waits for that
            // toast before checking that the grid stays empty.
            await("connection-failed message", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, rows(list).size());
        } finally {
            // This server is stopped in finally so a failed assertion does not leave it listening.
            // The setUp server is still stopped by tearDown.
            other.stop();
        }
    }
}
