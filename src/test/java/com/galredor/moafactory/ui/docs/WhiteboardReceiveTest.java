/*
 * Feeds whiteboard drawings to the FuncServer singleton in several forms: JSON draw messages, a
 * little-endian binary rectangle packet, a contents message and a page object file read from the
 * docs storage folder. Each test then renders the board and samples pixels at board coordinates
 * mapped through onView to check where each drawing lands and in what colour. Every test gets a
 * fresh Whiteboard in start and finishes it in finish. Tests that call openPhoto add a second
 * page, which becomes the one shown, so reaching the first page again needs the activity's
 * previous-page button.
 */
package com.galredor.moafactory.ui.docs;

import static com.galredor.moafactory.ui.docs.Whiteboard.near;
import static com.galredor.moafactory.ui.docs.Whiteboard.pixel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import com.galredor.moafactory.R;
import com.galredor.moafactory.ui.docs.common.DocsGlobal;
import com.galredor.moafactory.ui.docs.draw.DrawBitmap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * What another member of the room draws reaches the board through FuncServer's public receive
 * calls. Coordinates in the messages are those of the page's original image (1920 x 1080 for
 * the whiteboard).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhiteboardReceiveTest {

    /**
     * Sent as the board name in every JSON message, in the binary packet's header and as the first
     * name in the object file.
     */
    private static final String BOARD = "EMEETPLUS4_COMMON_WB";
    /**
     * Page name of the board's first page: JSON messages carry it as content, the packet carries
     * it in its draw header, and getDrawObjList looks drawings up by it.
     */
    private static final String FIRST_PAGE = "Whiteboard_Page 001";

    /**
     * Holds photo.png and capture.png for the current test and is deleted after it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Whiteboard board;

    @Before
    public void start() throws Exception {
        // A new board for each test; finish in the @After method still runs when an assertion
        // fails.
        board = Whiteboard.start(false);
    }

    @After
    public void finish() {
        board.finish();
    }

    /** A red stroke across the middle of the first page, as a pen message. */
    private static String penStroke() throws Exception {
        JSONArray points = new JSONArray();
        // x takes the values 0, 480, 960, 1440 and 1920 at the vertical middle 540, so the stroke
        // spans the full 1920-wide page and passes through the sampled points 500 and 960.
        for (int x = 0; x <= 1920; x += 480) {
            points.put(new JSONArray().put(x).put(540));
        }
        points.put(new JSONArray().put(-11111).put(-11111));  // the end of the stroke
        // objidx and uid label the drawing, and each test gives its drawing a different objidx (7
        // to 13).
        JSONObject pen = new JSONObject().put("color", "#ff0000").put("objidx", 7).put("uid", "student1")
                .put("width", 9).put("point", points);
        JSONObject doc = new JSONObject().put("authmode", 3).put("content", FIRST_PAGE).put("drawmode", 11)
                .put("pen", pen);
        return new JSONObject().put("boardname", BOARD).put("command", 10).put("datasize", 0)
                .put("doc", doc).toString();
    }

    /** A message of this draw mode for the first page, with the drawing under key. */
    private static String drawMessage(int drawmode, String key, JSONObject drawing) throws Exception {
        // Uses the same envelope as penStroke, so between the arrow, brush, text and capture tests
        // only the draw mode and the key holding the drawing change.
        JSONObject doc = new JSONObject().put("authmode", 3).put("content", FIRST_PAGE).put("drawmode", drawmode)
                .put(key, drawing);
        return new JSONObject().put("boardname", BOARD).put("command", 10).put("datasize", 0)
                .put("doc", doc).toString();
    }

    /** Opens a picture as a second page, which is then shown; its free part is paper. */
    private void openPhoto() throws Exception {
        File image = folder.newFile("photo.png");
        // Solid green at 400 x 300, so any point inside the picture reads green and any point
        // outside it reads the paper colour.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        try (OutputStream out = new FileOutputStream(image)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Opening the file adds a page after the first one and shows it; Whiteboard.idle is called
        // before any caller samples the screen.
        board.docs.openDocFile(image.getPath(), 1);
        Whiteboard.idle();
    }

    @Test
    public void penStrokeMessageIsDrawn() throws Exception {
        FuncServer.getInstance().receivedMessageJson(penStroke());

        Bitmap screen = board.screen();
        // 960 is the stroke's third point and 500 lies on the segment from 480 to 960; y 800 is
        // 260 units below a line only 9 wide, so that point must still be paper.
        assertTrue(near(pixel(screen, board.onView(960, 540)), Color.RED));
        assertTrue(near(pixel(screen, board.onView(500, 540)), Color.RED));
        assertTrue(near(pixel(screen, board.onView(960, 800)), Color.WHITE));
    }

    @Test
    public void rectanglePacketIsDrawn() {
        // UTF-16LE takes two bytes per character, so the label fills 16 of its 80 bytes.
        byte[] label = "student1".getBytes(StandardCharsets.UTF_16LE);
        // 88 + 264 + 112 = 464 bytes, made up of the board header, the draw header and the
        // rectangle body; allocate fills them with zeros, and that fill serves as the padding
        // behind each name.
        ByteBuffer packet = ByteBuffer.allocate(88 + 264 + 112).order(ByteOrder.LITTLE_ENDIAN);
        // Board header: name (80 bytes), reserved, command 10, sub command, view action, size.
        packet.put(BOARD.getBytes(StandardCharsets.UTF_16LE)).position(80);
        // position(80) skips the zero-filled rest of the name; then 2 + 1 + 1 + 2 + 2 bytes bring
        // the header to 88, and the size field, 376, counts everything that follows it (264 +
        // 112).
        packet.putShort((short) 0).put((byte) 10).put((byte) 0).putShort((short) 1).putShort((short) (264 + 112));
        // Draw header: page (256 bytes), auth mode, draw mode 5 (rectangle), body size.
        packet.put(FIRST_PAGE.getBytes(StandardCharsets.UTF_16LE)).position(88 + 256);
        // After the page name is padded to 256, these 2 + 2 + 4 bytes end the draw header at
        // offset 352; the body size, 112, is tallied below.
        packet.putShort((short) 3).putShort((short) 5).putInt(112);
        // Rectangle: corners, line and brush colour, line width, label (80 bytes), page number.
        packet.putInt(480).putInt(270).putInt(1440).putInt(810);
        // The corners (480, 270) and (1440, 810) took 16 bytes and these three ints take 12 more;
        // here the colours are Android ARGB ints.
        packet.putInt(Color.BLUE).putInt(Color.BLUE).putInt(9);
        // Writes the label's 16 bytes and then jumps to the end of its 80-byte field, leaving
        // zeros; the body has reached 28 + 80 = 108 bytes.
        packet.put(label).position(packet.position() + 80 - label.length);
        // The page number's 4 bytes complete the 112-byte body.
        packet.putInt(1);
        // flip sets the limit to 464 and the position to 0, so the receiver reads the packet from
        // its first byte.
        packet.flip();

        FuncServer.getInstance().receivedUdpPacket(packet);

        Bitmap screen = board.screen();
        // The left edge, the right edge and the top edge read blue, but the centre stays white
        // even though the brush colour is also blue, so the rectangle is drawn as an outline.
        assertTrue(near(pixel(screen, board.onView(480, 540)), Color.BLUE));
        assertTrue(near(pixel(screen, board.onView(1440, 540)), Color.BLUE));
        assertTrue(near(pixel(screen, board.onView(960, 270)), Color.BLUE));
        assertTrue(near(pixel(screen, board.onView(960, 540)), Color.WHITE));
    }

    /** An arrow (draw mode 40) runs from its start corner to its end corner. */
    @Test
    public void arrowMessageIsDrawn() throws Exception {
        // rect gives a start of (480, 540) and an end of (1440, 540), a horizontal line through
        // the sampled point (960, 540).
        JSONObject arrow = new JSONObject().put("linecolor", "#0000ff").put("brushcolor", "#0000ff").put("objidx", 8)
                .put("uid", "student1").put("width", 9).put("rect", new JSONArray().put(480).put(540).put(1440).put(540));
        FuncServer.getInstance().receivedMessageJson(drawMessage(40, "rect", arrow));

        assertTrue(near(pixel(board.screen(), board.onView(960, 540)), Color.BLUE));
    }

    /** A brush stroke (draw mode 49) is dragged away whole with the object-move tool. */
    @Test
    public void brushStrokeIsMoved() throws Exception {
        JSONArray points = new JSONArray();
        // Nine points spaced 120 apart, from 480 to 1440; the width of 60 makes a band thick
        // enough to grab at its centre.
        for (int x = 480; x <= 1440; x += 120) {
            points.put(new JSONArray().put(x).put(540));
        }
        points.put(new JSONArray().put(-11111).put(-11111));
        JSONObject brush = new JSONObject().put("color", "#ff0000").put("objidx", 9).put("uid", "student1")
                .put("width", 60).put("point", points);
        FuncServer.getInstance().receivedMessageJson(drawMessage(49, "pen", brush));
        assertTrue(near(pixel(board.screen(), board.onView(960, 540)), Color.RED));

        Whiteboard.click(board.tool("bt_objmove"));
        // Drags from the stroke's centre through y 700 to y 860, 320 units down; afterwards the
        // old place must read paper and the new place red.
        board.drag(board.onView(960, 540), board.onView(960, 700), board.onView(960, 860));

        Bitmap screen = board.screen();
        assertTrue(near(pixel(screen, board.onView(960, 540)), Color.WHITE));
        assertTrue(near(pixel(screen, board.onView(960, 860)), Color.RED));
    }

    /** A text is picked by the object-move tool where it is shown. */
    @Test
    public void textIsPickedWhereItIsShown() throws Exception {
        JSONObject font = new JSONObject().put("lfWeight", 400).put("lfItalic", 0).put("lfUnderline", 0);
        // The text box spans x 480 to 1440 and y 400 to 540, so the drag below starts at (600,
        // 500), inside it.
        JSONObject text = new JSONObject().put("nObjIdx", 10).put("szUserID", "student1").put("szText", "Hello")
                .put("nFontSize", 20).put("stColor", "#0000ff").put("font", font)
                .put("rect", new JSONArray().put(480).put(400).put(1440).put(540));
        FuncServer.getInstance().receivedMessageJson(drawMessage(18, "text", text));

        Whiteboard.click(board.tool("bt_objmove"));
        // After the drag the page holds two drawings, the text itself and its move.
        board.drag(board.onView(600, 500), board.onView(600, 700), board.onView(600, 900));

        // The text and the move of it.
        assertEquals(2, board.docs.mUserDocsManage.getDrawObjManage().getDrawObjList(FIRST_PAGE).size());
    }

    /** A picture that arrives from the file server but does not decode leaves the page drawn. */
    @Test
    public void undecodablePictureFromTheFileServerIsSkipped() throws Exception {
        // The capture only names a file on the file server; get(0) below finds its picture object
        // on the page before any download has finished.
        JSONObject capture = new JSONObject().put("nFileNameSize", 22).put("nObjIdx", 13).put("szUserID", "student1")
                .put("szFileName", "capture.png").put("point", new JSONArray().put(480).put(270));
        FuncServer.getInstance().receivedMessageJson(drawMessage(1, "capture", capture));
        // The transfer's report of the finished download, as the file server worker sends it.
        Field handler = DrawBitmap.class.getDeclaredField("mFtpHandler");
        handler.setAccessible(true);
        // The capture is the only drawing on this page, so index 0 is its picture object.
        Object picture = board.docs.mUserDocsManage.getDrawObjManage().getDrawObjList(FIRST_PAGE).get(0);
        Message done = Message.obtain((Handler) handler.get(picture), 5);
        // newFile creates an empty capture.png, which cannot be decoded as a picture.
        done.getData().putString("pageinf_localpath", folder.newFile("capture.png").getPath());
        done.sendToTarget();
        // sendToTarget only queues the message on the handler's looper; Whiteboard.idle lets it
        // run before the page is redrawn.
        Whiteboard.idle();

        board.page().refreshView();
        // A white centre after refreshView shows the page was still drawn once the bad picture was
        // reported.
        assertTrue(near(pixel(board.screen(), board.onView(960, 540)), Color.WHITE));
    }

    /**
     * A page's object file (a rectangle and a move of it) replaces that page's drawings only, and
     * the move is applied.
     */
    @Test
    public void objectFileLoadsItsPageWithItsMoves() throws Exception {
        // Draws a red stroke on the first page first, so the end of the test can show that loading
        // the photo's objects left that page alone.
        FuncServer.getInstance().receivedMessageJson(penStroke());
        openPhoto();
        // 1000 bytes is more than enough room; only the bytes up to the limit set by flip are
        // written to the file.
        ByteBuffer file = ByteBuffer.allocate(1000).order(ByteOrder.LITTLE_ENDIAN);
        putName(file, BOARD);
        putName(file, "photo.png");
        file.putInt(5);  // a blue rectangle, its label student1 / 11
        // A rectangle from (100, 50) to (300, 100), labelled student1 with index 11, with no
        // target.
        putObject(file, new int[] {100, 50, 300, 100}, "student1", 11, "", 0);
        file.putInt(0);
        file.putInt(28);  // its move 120 down
        // The zero position and the target student1 / 11 point this record at the rectangle just
        // written.
        putObject(file, new int[4], "student1", 12, "student1", 11);
        // The move is 0 across and 120 down, so the top edge shifts from y 50 to y 170: (200, 170)
        // must read blue, and (200, 50) shows the green photo again.
        file.putInt(0).putInt(120);
        file.flip();
        // Put in the docs storage folder before downloadObjData is called with the name photo.eod.
        File objects = new File(DocsGlobal.getStoragePath_Docs(), "photo.eod");
        // copyOf trims the backing array to the limit, dropping the unused tail of the 1000 bytes.
        Files.write(objects.toPath(), Arrays.copyOf(file.array(), file.limit()));

        board.docs.downloadObjData(BOARD, "Image", "photo.png", "photo.png", "photo.eod");

        Bitmap screen = board.screen();
        assertTrue(near(pixel(screen, board.onView(200, 170)), Color.BLUE));
        assertTrue(near(pixel(screen, board.onView(200, 50)), Color.GREEN));
        Whiteboard.click(board.activity.findViewById(R.id.id_button_prev_page));
        // The first page still shows its red stroke, so the object file replaced only the photo
        // page's drawings.
        assertTrue(near(pixel(board.screen(), board.onView(960, 540)), Color.RED));
    }

    private static void putName(ByteBuffer file, String name) {
        // The length prefix counts characters, not bytes: photo.png writes 2 + 18 bytes, and an
        // empty name writes only a zero short.
        file.putShort((short) name.length()).put(name.getBytes(StandardCharsets.UTF_16LE));
    }

    /** The fields every object record starts with: position, pen, brush, flags, label and target. */
    private static void putObject(ByteBuffer file, int[] position, String label, int index, String target, int targetIndex) {
        // The four position ints come first, in the same order as the rectangle's corners.
        for (int value : position) {
            file.putInt(value);
        }
        file.putInt(0);
        file.putInt(0).putInt(9).putInt(9).putInt(0xff0000);  // pen: style, width, blue as 0x00bbggrr
        file.putInt(0).putInt(0).putInt(0).putInt(0);  // brush
        file.putInt(0).putInt(1).putInt(0).putInt(0);  // not drawing, shown
        putName(file, label);
        // The label is followed by the object's index; the target name and index follow, empty and
        // 0 for an object that targets nothing.
        file.putInt(index);
        putName(file, target);
        file.putInt(targetIndex);
    }

    /** A stroke for a page that is not on screen is kept and shows when that page does. */
    @Test
    public void strokeForAnotherPageShowsWithThatPage() throws Exception {
        openPhoto();
        FuncServer.getInstance().receivedMessageJson(penStroke());
        // openPhoto leaves the photo page shown, so the stroke arrives for a hidden page; the
        // photo's centre (200, 150) staying green shows the stroke was not drawn onto it.
        assertTrue(near(pixel(board.screen(), board.onView(200, 150)), Color.GREEN));

        Whiteboard.click(board.activity.findViewById(R.id.id_button_prev_page));
        // Going back to the first page shows the stroke that arrived while that page was hidden.
        assertTrue(near(pixel(board.screen(), board.onView(960, 540)), Color.RED));
    }

    /** The paper colour fills the part of an image page that the image leaves free. */
    @Test
    public void backgroundColourMessageRecoloursThePage() throws Exception {
        openPhoto();
        // (1200, 800) lies outside the 400 x 300 photo, so before the message it reads the white
        // paper.
        assertTrue(near(pixel(board.screen(), board.onView(1200, 800)), Color.WHITE));

        // pageName picks the photo page by its file name, and bkcolor gives the new paper colour.
        JSONObject message = new JSONObject().put("boardname", BOARD).put("pageName", "photo.png")
                .put("bkcolor", "#ffff00").put("all", 0);
        FuncServer.getInstance().receivedContentsJson(3001, message.toString());
        Whiteboard.idle();

        Bitmap screen = board.screen();
        // The free part turns yellow while the photo itself, sampled at (200, 150), stays green.
        assertTrue(near(pixel(screen, board.onView(1200, 800)), Color.YELLOW));
        assertTrue(near(pixel(screen, board.onView(200, 150)), Color.GREEN));
    }
}
