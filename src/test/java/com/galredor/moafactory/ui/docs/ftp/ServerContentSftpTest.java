/*
 * Runs the server-content screen over SFTP against an SSH server that setUp builds on a free
 * loopback port. The server generates its host key, keeps only some key exchanges and accepts one
 * user and password. It serves a virtual file system rooted at the content home. After the server
 * starts, the account is logged in and the server settings are stored, with the port the server
 * actually bound. Each test opens the list from the main screen, waits for the root rows and then
 * checks what happened in `content` on disk.
 */
package com.galredor.moafactory.ui.docs.ftp;

import static com.galredor.moafactory.ui.docs.ftp.FileServerScreen.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import com.galredor.moafactory.ui.docs.ServerContentListActivity;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.stream.Collectors;

/**
 * The server-content screen over SFTP against Apache MINA SSHD on loopback, its file tree at "/"
 * as the app's server paths expect.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerContentSftpTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SshServer server;
    private File content;

    @Before
    public void setUp() throws Exception {
        File home = tmp.newFolder("sftp");
        content = makeContent(home);
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port. After start, server.getPort() returns the real
        // one for setServer.
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        // Robolectric puts Conscrypt first: its X25519 keys don't fit the JDK's X25519 agreement
        // that sshd then gets, so the server offers the other key exchanges.
        server.setKeyExchangeFactories(server.getKeyExchangeFactories().stream()
                .filter(kex -> !kex.getName().contains("25519") && !kex.getName().contains("448"))
                .collect(Collectors.toList()));
        // Only the FTP_USER and FTP_PASSWORD pair from FileServerScreen is accepted; every other
        // login fails.
        server.setPasswordAuthenticator((user, password, session) -> FTP_USER.equals(user) && FTP_PASSWORD.equals(password));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        // The virtual root makes the server's "/" the home folder, so the app's absolute server
        // paths resolve inside it.
        server.setFileSystemFactory(new VirtualFileSystemFactory(home.toPath()));
        server.start();
        loginAccount();
        setServer(DocsFtp.FTPTYPE_SFTP, DocsFtp.FTPMODE_ACTIVE, server.getPort(), FTP_PASSWORD);
    }

    @After
    public void tearDown() throws Exception {
        stopTransfers();
        // stop(true) stops the server immediately instead of waiting for open sessions to close.
        server.stop(true);
    }

    /** Two uploads from two folders: each lands in the folder shown, whatever the one before did. */
    @Test
    public void listsFoldersFirstAndUploadsIntoTwoFolders() throws Exception {
        ServerContentListActivity list = openContent(openMain().get());
        awaitRows(list, "lessons/", "zoo/", "apple.png");
        File picked = tmp.newFile("photo.png");
        // The picked file gets the PNG bytes, so the byte comparisons at the end check the exact
        // content.
        Files.write(picked.toPath(), PNG);

        uploadPicked(list, picked);
        // The first upload goes to the root, so the root listing gains "photo.png".
        awaitRows(list, "lessons/", "zoo/", "apple.png", "photo.png");

        // The second upload starts after entering "lessons/". The test shows it lands in that
        // folder and not at the root used by the first upload.
        tapRow(list, "lessons/");
        awaitRows(list, "inner.png");
        uploadPicked(list, picked);
        awaitRows(list, "inner.png", "photo.png");
        // On disk the server names carry "_" + USER. The upload lands as "photo.png_" + USER, and
        // "lessons/" is stored as "lessons_" + USER, so the screen's names differ from the stored
        // ones.
        assertArrayEquals(PNG, Files.readAllBytes(new File(content, "photo.png_" + USER).toPath()));
        assertArrayEquals(PNG, Files.readAllBytes(new File(content, "lessons_" + USER + "/photo.png_" + USER).toPath()));
        // After both uploads the picked file must no longer be held open.
        assertFalse(isOpen(picked));
    }

    /** Folder paths end in "/": mkdir and rmdir must still reach the folder. */
    @Test
    public void createsFolderAndDeletesFileAndFolder() {
        ServerContentListActivity list = openContent(openMain().get());
        awaitRows(list, "lessons/", "zoo/", "apple.png");

        // The helper gets `content` so it can check on disk that the new folder appears and that
        // it and the file disappear.
        createFolderAndDeleteItAndFile(list, content);
    }
}
