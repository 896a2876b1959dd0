/*
 * Shared helpers for the file-server tests. They build the server's folder tree, record a
 * logged-in account in OWTMoaHandler's local store and BoardData, point FTPConfig's static fields
 * at a loopback Apache FtpServer, and drive MainActivity into ServerContentListActivity. The list
 * fills from background transfers, so the helpers pump the main looper and poll (await) until the
 * shown rows match, comparing rows as sorted sets and checking the folder-before-file order
 * separately. The usual order is makeContent, startFtpServer, loginAccount, setServer with
 * port(server), then openMain and openContent. The server and the board's transfer worker outlive
 * a test unless callers stop them.
 */
package com.galredor.moafactory.ui.docs.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galredor.moafactory.R;
import com.galredor.moafactory.common.BoardData;
import com.galredor.moafactory.gate.moa.OWTMoaHandler;
import com.galredor.moafactory.lib.ftp.common.FTPConfig;
import com.galredor.moafactory.ui.docs.DocsFragment;
import com.galredor.moafactory.ui.docs.MediaStoreStandIn;
import com.galredor.moafactory.ui.docs.ServerContentListActivity;
import com.galredor.moafactory.ui.main.MainActivity;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.ftpserver.ftplet.UserManager;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the file-server tests: a logged-in account, MainActivity, its content button, the
 * rows of ServerContentListActivity, and a loopback FTP / implicit FTPS server (Apache FtpServer).
 */
final class FileServerScreen {

    /**
     * USER is the account id, and server entries owned by it end in "_" + USER; the FTP login is
     * separate, and setServer takes the password as a parameter so a test can send a wrong one.
     */
    static final String USER = "tutor1";
    static final String FTP_USER = "board";
    static final String FTP_PASSWORD = "board-pw";
    /** The content folder of type 1 for USER: DocsGlobal.mServerContentStorage + user id. */
    static final String CONTENT_DIR = "DocFiles/Contents/" + USER;
    /** A 1x1 PNG. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /**
     * Only static helpers; never instantiated.
     */
    private FileServerScreen() {
    }

    /**
     * The server's tree: in USER's content folder a file before a folder in name order (a picture of
     * USER's, a folder of USER's holding a picture, a folder of another user's).
     */
    static File makeContent(File root) throws Exception {
        File content = new File(root, CONTENT_DIR);
        // mkdirs also creates CONTENT_DIR on the way; it returns false if the folder already
        // exists, which fails the setup.
        assertTrue(new File(content, "lessons_" + USER).mkdirs());
        assertTrue(new File(content, "zoo_other").mkdirs());
        // On screen the owner suffix is dropped, so these entries show as apple.png, lessons/ and
        // zoo/, which are the rows the tests wait for.
        Files.write(new File(content, "apple.png_" + USER).toPath(), PNG);
        // The only entry inside lessons, shown as inner.png once that folder is tapped.
        Files.write(new File(content, "lessons_" + USER + "/inner.png_" + USER).toPath(), PNG);
        return content;
    }

    /** What the account login leaves behind (OWTMoaLocal.setData with the user row, teacherUID). */
    static void loginAccount() {
        // setData takes a JSON array of user rows, and the assertion fails if it is rejected;
        // teacherUID is set to the same id, and a test that clears both sees USER's folder itself
        // listed.
        assertTrue(OWTMoaHandler.instance().getLocal().setData("[{\"identification\":\"" + USER
                + "\",\"name\":\"Tutor\",\"school\":\"s1\",\"grade\":1,\"class\":1,\"istutor\":1}]"));
        BoardData.teacherUID = USER;
    }

    static void setServer(int type, int mode, int port, String password) {
        // FTPConfig's fields are static and persist from one test to the next, so every setUp sets
        // all of them again.
        FTPConfig.ftpType = type;
        FTPConfig.ftpMode = mode;
        FTPConfig.ftpIP = "127.0.0.1";
        FTPConfig.ftpPort = port;
        FTPConfig.ftpUserId = FTP_USER;
        FTPConfig.ftpUserPassword = password;
    }

    static ActivityController<MainActivity> openMain() {
        // setup takes the activity through create, start and resume; idle then runs the
        // main-thread work it posted.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main;
    }

    /** Presses the content button and opens the screen it starts. */
    static ServerContentListActivity openContent(MainActivity main) {
        main.findViewById(R.id.id_button_content).performClick();
        // Robolectric records the intent rather than starting the activity; the screen is then
        // built from that intent so its extras reach it.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        return Robolectric.buildActivity(ServerContentListActivity.class, next).setup().get();
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    static void await(String what, BooleanSupplier condition) {
        // The deadline is 20000 ms from now, measured by wall clock, because transfers run on real
        // threads.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The looper is idled before each check, so work posted by finished transfers has run
            // when the condition is read.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Passes while time remains and fails with the given description once the deadline is
            // reached.
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            try {
                // The 20 ms pause gives the background transfer threads time to progress between
                // polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows as shown: "title" for a file, "title/" for a folder. */
    static List<String> rows(ServerContentListActivity list) {
        ListView listView = list.getListView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row for every position,
            // including rows off screen, so the list covers the whole adapter.
            View row = listView.getAdapter().getView(i, null, listView);
            String title = ((TextView) row.findViewById(R.id.title)).getText().toString();
            // Titles carry no slash, so folders are told apart by the resource id the icon
            // drawable was created from, which Robolectric's drawable shadow records.
            int icon = shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
            rows.add(icon == R.drawable.docs_fileicon_folder ? title + "/" : title);
        }
        return rows;
    }

    /** Waits until the list shows these rows, then checks that every folder comes before the files. */
    static void awaitRows(ServerContentListActivity list, String... shown) {
        List<String> expected = new ArrayList<>(Arrays.asList(shown));
        // Both lists are sorted before comparing, so display order does not decide the match; the
        // order is checked afterwards.
        Collections.sort(expected);
        await("rows " + expected, () -> {
            List<String> now = new ArrayList<>(rows(list));
            Collections.sort(now);
            return now.equals(expected);
        });
        List<String> rows = rows(list);
        for (int i = 1; i < rows.size(); i++) {
            // Fails when a folder row directly follows a file row: once a file appears, no folder
            // may come after it.
            assertFalse("folders first: " + rows, rows.get(i).endsWith("/") && !rows.get(i - 1).endsWith("/"));
        }
    }

    /** The row showing this text ("title" or "title/"), as it stands on the screen. */
    static View row(ServerContentListActivity list, String shown) {
        int position = rows(list).indexOf(shown);
        assertTrue(shown + " in " + rows(list), position >= 0);
        ListView listView = list.getListView();
        // getChildAt counts from the first visible row, so a matching row scrolled out of view
        // gives null.
        return listView.getChildAt(position - listView.getFirstVisiblePosition());
    }

    static void tapRow(ServerContentListActivity list, String shown) {
        View row = row(list, shown);
        int position = rows(list).indexOf(shown);
        // The position is passed as the item id too.
        list.getListView().performItemClick(row, position, position);
    }

    /** Creates the folder "drafts" through the dialog, then ticks it and the file apple.png and deletes both. */
    static void createFolderAndDeleteItAndFile(ServerContentListActivity list, File content) {
        list.findViewById(R.id.createfolder).performClick();
        // The shadow's latest dialog is the folder-name dialog the button has just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_foldername)).setText("drafts");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new folder is listed as drafts/, while on the server it is stored with the owner
        // suffix, as the next check shows.
        awaitRows(list, "drafts/", "lessons/", "zoo/", "apple.png");
        assertTrue(new File(content, "drafts_" + USER).isDirectory());

        list.findViewById(R.id.delete).performClick();
        // idle lets the list redraw after delete is pressed, before each row's itemCheck is
        // ticked.
        idle();
        row(list, "drafts/").findViewById(R.id.itemCheck).performClick();
        row(list, "apple.png").findViewById(R.id.itemCheck).performClick();
        list.findViewById(R.id.delete_ok).performClick();
        // delete_ok removes both ticked entries, leaving only the two folders that were not
        // ticked.
        awaitRows(list, "lessons/", "zoo/");
        assertFalse(new File(content, "drafts_" + USER).exists());
        assertFalse(new File(content, "apple.png_" + USER).exists());
    }

    /** Upload: the gallery answers the pick with a media row whose DATA is this file. */
    static void uploadPicked(ServerContentListActivity list, File picked) {
        MediaStoreStandIn.install(picked.getParentFile());
        // The media row's DATA is the picked file, so the returned Uri leads the screen to that
        // file.
        Uri uri = MediaStoreStandIn.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picked);
        list.findViewById(R.id.upload).performClick();
        // Robolectric records the pick request instead of opening a gallery; receiveResult answers
        // it with RESULT_OK and the row's Uri as data.
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        assertTrue(Intent.ACTION_PICK.equals(pick.getAction()));
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(uri));
    }

    /** A picked image is uploaded into the listed root, named for its owner, and left closed. */
    static void assertUploadsPickedImage(ServerContentListActivity list, File picked, File content) throws IOException {
        awaitRows(list, "lessons/", "zoo/", "apple.png");
        // The file is written only after the list has loaded, with the same bytes later compared
        // with the server's copy.
        Files.write(picked.toPath(), PNG);
        uploadPicked(list, picked);
        awaitRows(list, "lessons/", "zoo/", "apple.png", "photo.png");
        assertArrayEquals(PNG, Files.readAllBytes(new File(content, "photo.png_" + USER).toPath()));
        // The upload must have closed the picked file once it finished.
        assertFalse(isOpen(picked));
    }

    /** Whether this process still has the file open (its descriptors in /proc/self/fd). */
    static boolean isOpen(File file) throws IOException {
        // The canonical path is used because the descriptor links point at resolved paths.
        java.nio.file.Path path = file.getCanonicalFile().toPath();
        // Each entry is a symbolic link to whatever that descriptor has open.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).equals(path)) {
                    return true;
                }
            } catch (IOException closedMeanwhile) {
            }
        }
        return false;
    }

    /** Stops the transfer worker the board holds (the singletons outlive a test). */
    static void stopTransfers() {
        // Checks both fields because some tests never create a DocsFragment or its transfer
        // worker.
        if (DocsFragment.mThis != null && DocsFragment.mThis.mFuncFtp != null) {
            DocsFragment.mThis.mFuncFtp.stop();
        }
    }

    /** Apache FtpServer on 127.0.0.1, any free port; implicit TLS when a key store is given. */
    static FtpServer startFtpServer(File home, File keyStore) throws Exception {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick a free port; port(server) reads the real one after start.
        listenerFactory.setPort(0);
        // With no key store the listener serves plain FTP.
        if (keyStore != null) {
            SslConfigurationFactory ssl = new SslConfigurationFactory();
            ssl.setKeystoreFile(keyStore);
            ssl.setKeystorePassword(KEY_STORE_PASSWORD);
            listenerFactory.setSslConfiguration(ssl.createSslConfiguration());
            // Implicit TLS: the connection starts encrypted, with no plain greeting first.
            listenerFactory.setImplicitSsl(true);
        }
        serverFactory.addListener("default", listenerFactory.createListener());

        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName(FTP_USER);
        user.setPassword(FTP_PASSWORD);
        user.setHomeDirectory(home.getAbsolutePath());
        // WritePermission lets the client upload, create folders and delete, as the
        // create-and-delete and upload helpers need.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        users.save(user);
        serverFactory.setUserManager(users);

        FtpServer server = serverFactory.createServer();
        // start binds the listener on the loopback address.
        server.start();
        return server;
    }

    static int port(FtpServer server) {
        // Returns the port actually bound after start, not the 0 that was requested.
        return ((org.apache.ftpserver.impl.DefaultFtpServer) server).getListener("default").getPort();
    }

    /**
     * Opens both the key store and its key, for keytool and for SslConfigurationFactory alike.
     */
    static final String KEY_STORE_PASSWORD = "test-secret";

    /** A self-signed key pair for this subject name ("ip:127.0.0.1", "dns:..."), made with the JDK's keytool. */
    static File makeKeyStore(File dir, String name) throws Exception {
        File keyStore = new File(dir, "server.p12");
        // The name carries a type prefix such as ip: or dns:; the part after the colon becomes the
        // CN and the whole name goes into the SAN extension; the key is valid for 2 days.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "ftp", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=" + name.substring(name.indexOf(':') + 1), "-ext", "SAN=" + name, "-storetype", "PKCS12",
                "-keystore", keyStore.getAbsolutePath(),
                "-storepass", KEY_STORE_PASSWORD, "-keypass", KEY_STORE_PASSWORD)
                .redirectErrorStream(true).start();
        // Reads all of the merged output before waitFor, so a full pipe cannot block keytool, and
        // shows that output if it fails.
        String out = new String(keytool.getInputStream().readAllBytes());
        // A non-zero exit code fails the test with keytool's output as the message.
        assertTrue(out, keytool.waitFor() == 0);
        return keyStore;
    }
}
