/*
 * Drives the whiteboard activity through the Whiteboard helper and checks document traffic in both
 * directions. Saving draws a stroke, saves, and decodes the one file MediaStoreStandIn received.
 * Opening clicks bt_open, chooses a menu item, takes the intent the activity started for a result,
 * and feeds back the answer a picker would give. Each test installs MediaStoreStandIn with a new
 * temporary gallery folder before the board starts, and the board is finished after the test.
 * Whiteboard.idle or waitFor lets queued work run before page counts and screen pixels are
 * asserted.
 */
package com.galredor.moafactory.ui.docs;

import static com.galredor.moafactory.ui.docs.Whiteboard.click;
import static com.galredor.moafactory.ui.docs.Whiteboard.near;
import static com.galredor.moafactory.ui.docs.Whiteboard.pixel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.galredor.moafactory.R;
import com.galredor.moafactory.ui.docs.common.DocsApi;
import com.galredor.moafactory.ui.docs.common.GlobalFunc;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Documents on the board: saving the page into the gallery, and opening a gallery image, a camera
 * photo and a PDF from the open menu. The pickers' answers are given as the system would give
 * them; the gallery is a stand-in media store.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhiteboardDocumentsTest {

    /**
     * TemporaryFolder gives each test a new directory that is deleted afterwards, so the gallery
     * folder and the files handed to the pickers are never shared between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Whiteboard board;

    @Before
    public void start() throws Exception {
        // Installed first and with a new gallery folder for every test, so MediaStoreStandIn.files
        // holds only what this test saves or adds.
        MediaStoreStandIn.install(folder.newFolder("gallery"));
        // false starts the board without the account login that WhiteboardPagesTest asks for with
        // true.
        board = Whiteboard.start(false);
    }

    @After
    public void finish() {
        board.finish();
    }

    /**
     * A single-colour picture that the tests compress into PNG or JPEG; the checks use near()
     * because JPEG does not keep colours exact.
     */
    private static Bitmap filled(int color, int width, int height) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        return picture;
    }

    /** Opens the open menu's item and returns the picker it started. */
    private Intent openFrom(int itemTitle) {
        // getNextStartedActivityForResult takes the oldest intent started for a result off
        // Robolectric's queue, so each call sees only the picker this choice started; that same
        // intent must be given back to receiveResult.
        click(board.tool("bt_open"));
        board.choose(itemTitle);
        return shadowOf(board.activity).getNextStartedActivityForResult().intent;
    }

    /**
     * Two pages means the board's first page plus the one just opened; the selected name must be
     * the opened file's name, and the view in front must be the current page.
     */
    private void assertNewPageShown(String pageName) {
        assertEquals(2, board.docs.getPageCount());
        assertEquals(pageName, board.pages().getSelectedPageName());
        assertSame(board.page(), board.shownPage());
    }

    @Test
    public void saveImagePutsThePageIntoTheGallery() {
        // A black pen stroke along view y 150 gives the saved picture something to check.
        click(board.tool("bt_pen"));
        board.drag(new PointF(40, 150), new PointF(160, 150), new PointF(280, 150));

        click(board.tool("bt_save"));
        board.choose(R.string.IDS_STRING_79);

        // Exactly one file reaches the gallery, so the first value of MediaStoreStandIn.files is
        // the saved page.
        assertEquals(1, MediaStoreStandIn.files.size());
        File saved = MediaStoreStandIn.files.values().iterator().next();
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // The picture is as wide as the page's image, not the view, so view points are turned into
        // picture points by taking off the 93 px offset.
        assertEquals(board.page().getImageWidth(), picture.getWidth());
        PointF onPicture = new PointF(160, 150 - 93);  // the page shows the picture from y 93
        // The stroke at view y 150 lies at picture y 57 (150 − 93); picture y 100 is 43 px below
        // it and must stay white.
        assertTrue(near(pixel(picture, onPicture), Color.BLACK));
        assertTrue(near(pixel(picture, new PointF(160, 100)), Color.WHITE));
    }

    /** A page that can't be written (its folder is a file, or the disk is full) is no save. */
    @Test
    public void saveThatCannotBeWrittenFails() throws Exception {
        // A path under a plain file cannot be created, and writes to /dev/full fail for lack of
        // space, so fileSave must return false in both cases rather than throw.
        assertFalse(board.docs.fileSave(new File(folder.newFile("plain"), "page.jpg").getPath()));
        assertFalse(board.docs.fileSave("/dev/full"));
    }

    @Test
    public void fileOpenStartsTheCameraOrTheGallery() {
        // Each fileOpen returns true at once; its intent is popped straight away, so the second
        // check sees only the gallery's ACTION_PICK.
        assertTrue(board.docs.fileOpen(DocsApi.ToolBox.OPEN_CAMERA));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(board.activity).getNextStartedActivityForResult().intent.getAction());
        assertTrue(board.docs.fileOpen(DocsApi.ToolBox.OPEN_GALLERY));
        assertEquals(Intent.ACTION_PICK, shadowOf(board.activity).getNextStartedActivityForResult().intent.getAction());
    }

    /** The loading indicator shows on the board's screen until it is hidden. */
    @Test
    public void progressIsShownAndHidden() {
        GlobalFunc.ShowInProgress(board.activity);
        // findProgress passes over hidden views, so null here means no bar was shown; the same bar
        // object is checked again after hiding.
        ProgressBar bar = findProgress(board.activity.getWindow().getDecorView());
        assertTrue(bar != null && bar.isShown());
        GlobalFunc.HideInProgress();
        assertFalse(bar.isShown());
    }

    /**
     * Depth-first search from the given view for the first shown ProgressBar. A hidden bar is
     * passed over, and a view that is not a ViewGroup ends the loop at once, giving null.
     */
    private static ProgressBar findProgress(View view) {
        if (view instanceof ProgressBar && view.isShown()) return (ProgressBar) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ProgressBar found = findProgress(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void galleryImageOpensAsANewPage() throws Exception {
        File image = folder.newFile("beach.png");
        try (OutputStream out = new FileOutputStream(image)) {
            filled(Color.GREEN, 400, 300).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The PNG is added under the images content URI, and the returned URI is the data the
        // gallery's answer carries.
        Uri picked = MediaStoreStandIn.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);

        Intent pick = openFrom(R.string.docs_toolname_gallery);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The activity gets back the intent it started, RESULT_OK and the picked URI, as the
        // gallery app would send them.
        shadowOf(board.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Whiteboard.idle();

        // The new page is named after the picked file, and (200, 150) is the middle of the 400 x
        // 300 green picture.
        assertNewPageShown("beach.png");
        assertTrue(near(pixel(board.screen(), board.onView(200, 150)), Color.GREEN));
    }

    @Test
    public void cameraPhotoOpensAsANewPage() throws Exception {
        Intent capture = openFrom(R.string.docs_toolname_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera writes its photo where the app asked it to.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        // The photo is written through the app's content resolver to the EXTRA_OUTPUT URI. The
        // camera's answer then carries no data, so null is passed and the app must read the photo
        // from that URI.
        try (OutputStream out = board.activity.getContentResolver().openOutputStream(output)) {
            filled(Color.BLUE, 400, 300).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(board.activity).receiveResult(capture, Activity.RESULT_OK, null);
        Whiteboard.idle();

        // Here the page name is the output URI's last path segment.
        assertNewPageShown(output.getLastPathSegment());
        assertTrue(near(pixel(board.screen(), board.onView(200, 150)), Color.BLUE));
    }

    /** Answers that hold no new picture or PDF add no page; the user is told why. */
    @Test
    public void answersWithoutANewDocumentAddNoPage() throws Exception {
        File text = folder.newFile("notes.txt");
        Files.write(text.toPath(), "no picture".getBytes(StandardCharsets.UTF_8));
        // A text file under the generic files URI, neither an image nor a PDF.
        Uri textUri = MediaStoreStandIn.add(MediaStore.Files.getContentUri("external"), text);

        Intent pick = openFrom(R.string.docs_toolname_gallery);
        shadowOf(board.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(textUri));
        // assertMessage also dismisses the dialog and confirms the page count is still 1 before
        // the next menu choice.
        assertMessage(R.string.docs_fileshare_fail_noimage);

        Intent get = openFrom(R.string.docs_toolname_pdf);
        shadowOf(board.activity).receiveResult(get, Activity.RESULT_OK, new Intent().setData(textUri));
        assertMessage(R.string.docs_fileshare_fail_nopdf);

        Intent capture = openFrom(R.string.docs_toolname_camera);
        // A cancelled camera is checked only by the unchanged count of 1; no dialog is expected.
        shadowOf(board.activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
        Whiteboard.idle();
        assertEquals(1, board.docs.getPageCount());

        // A picture that is already open is not opened a second time.
        File image = folder.newFile("beach.png");
        try (OutputStream out = new FileOutputStream(image)) {
            filled(Color.GREEN, 40, 30).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri picked = MediaStoreStandIn.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        // The same URI is answered twice; a count of 2 shows the second answer added nothing.
        for (int time = 0; time < 2; time++) {
            pick = openFrom(R.string.docs_toolname_gallery);
            shadowOf(board.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
            Whiteboard.idle();
        }
        assertEquals(2, board.docs.getPageCount());
    }

    /**
     * Idles so the dialog can show, checks the latest dialog is showing with the expected text,
     * and presses its positive button. It then idles again and requires that the board still holds
     * only its first page.
     */
    private void assertMessage(int messageId) {
        Whiteboard.idle();
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message.isShowing());
        assertEquals(board.activity.getString(messageId), shadowOf(message).getMessage().toString());
        message.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Whiteboard.idle();
        assertEquals(1, board.docs.getPageCount());
    }

    @Test
    public void pdfOpensAsOnePagePerPdfPage() throws Exception {
        File pdf = folder.newFile("notes.pdf");
        try (PDDocument document = new PDDocument()) {
            // Two A6 pages, filled red then blue edge to edge, so the middle of each rendered page
            // has a known colour.
            for (java.awt.Color colour : new java.awt.Color[]{java.awt.Color.RED, java.awt.Color.BLUE}) {
                PDPage page = new PDPage(PDRectangle.A6);
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.setNonStrokingColor(colour);
                    content.addRect(0, 0, page.getMediaBox().getWidth(), page.getMediaBox().getHeight());
                    content.fill();
                }
            }
            document.save(pdf);
        }
        // Added under the generic files URI, the kind of answer the PDF picker's
        // ACTION_GET_CONTENT gets back.
        Uri picked = MediaStoreStandIn.add(MediaStore.Files.getContentUri("external"), pdf);

        Intent get = openFrom(R.string.docs_toolname_pdf);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        shadowOf(board.activity).receiveResult(get, Activity.RESULT_OK, new Intent().setData(picked));
        // waitFor is used instead of idle, until the count is 3: the first page plus the PDF's two
        // pages.
        Whiteboard.waitFor(() -> board.docs.getPageCount() == 3);

        // The PDF's pages form a group named after it; its first page is shown.
        assertEquals("notes.pdf", board.pages().getSelectedGroupName());
        assertEquals("Page 001", board.pages().getSelectedPageName());
        // The middle of an A6 page is about (149, 210) in PDF points; onView gives the matching
        // point on the screen.
        PointF middle = board.onView(PDRectangle.A6.getWidth() / 2, PDRectangle.A6.getHeight() / 2);
        assertTrue(near(pixel(board.screen(), middle), Color.RED));

        // Next page turns to the PDF's second page, which must show blue at the same point.
        click(board.activity.findViewById(R.id.id_button_next_page));
        assertEquals("Page 002", board.pages().getSelectedPageName());
        assertTrue(near(pixel(board.screen(), middle), Color.BLUE));
    }
}
