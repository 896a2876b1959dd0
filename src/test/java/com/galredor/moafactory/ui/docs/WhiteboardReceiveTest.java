package com.galredor.moafactory.ui.docs;

import static com.galredor.moafactory.ui.docs.Whiteboard.near;
import static com.galredor.moafactory.ui.docs.Whiteboard.pixel;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.galredor.moafactory.R;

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
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * What another member of the room draws reaches the board through FuncServer's public receive
 * calls. Coordinates in the messages are those of the page's original image (1920 x 1080 for
 * the whiteboard).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhiteboardReceiveTest {

    private static final String BOARD = "EMEETPLUS4_COMMON_WB";
    private static final String FIRST_PAGE = "Whiteboard_Page 001";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Whiteboard board;

    @Before
    public void start() throws Exception {
        board = Whiteboard.start(false);
    }

    @After
    public void finish() {
        board.finish();
    }

    /** A red stroke across the middle of the first page, as a pen message. */
    private static String penStroke() throws Exception {
        JSONArray points = new JSONArray();
        for (int x = 0; x <= 1920; x += 480) {
            points.put(new JSONArray().put(x).put(540));
        }
        points.put(new JSONArray().put(-11111).put(-11111));  // the end of the stroke
        JSONObject pen = new JSONObject().put("color", "#ff0000").put("objidx", 7).put("uid", "student1")
                .put("width", 9).put("point", points);
        JSONObject doc = new JSONObject().put("authmode", 3).put("content", FIRST_PAGE).put("drawmode", 11)
                .put("pen", pen);
        return new JSONObject().put("boardname", BOARD).put("command", 10).put("datasize", 0)
                .put("doc", doc).toString();
    }

    /** Opens a picture as a second page, which is then shown; its free part is paper. */
    private void openPhoto() throws Exception {
        File image = folder.newFile("photo.png");
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        try (OutputStream out = new FileOutputStream(image)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        board.docs.openDocFile(image.getPath(), 1);
        Whiteboard.idle();
    }

    @Test
    public void penStrokeMessageIsDrawn() throws Exception {
        FuncServer.getInstance().receivedMessageJson(penStroke());

        Bitmap screen = board.screen();
        assertTrue(near(pixel(screen, board.onView(960, 540)), Color.RED));
        assertTrue(near(pixel(screen, board.onView(500, 540)), Color.RED));
        assertTrue(near(pixel(screen, board.onView(960, 800)), Color.WHITE));
    }

    @Test
    public void rectanglePacketIsDrawn() {
        byte[] label = "student1".getBytes(StandardCharsets.UTF_16LE);
        ByteBuffer packet = ByteBuffer.allocate(88 + 264 + 112).order(ByteOrder.LITTLE_ENDIAN);
        // Board header: name (80 bytes), reserved, command 10, sub command, view action, size.
        packet.put(BOARD.getBytes(StandardCharsets.UTF_16LE)).position(80);
        packet.putShort((short) 0).put((byte) 10).put((byte) 0).putShort((short) 1).putShort((short) (264 + 112));
        // Draw header: page (256 bytes), auth mode, draw mode 5 (rectangle), body size.
        packet.put(FIRST_PAGE.getBytes(StandardCharsets.UTF_16LE)).position(88 + 256);
        packet.putShort((short) 3).putShort((short) 5).putInt(112);
        // Rectangle: corners, line and brush colour, line width, label (80 bytes), page number.
        packet.putInt(480).putInt(270).putInt(1440).putInt(810);
        packet.putInt(Color.BLUE).putInt(Color.BLUE).putInt(9);
        packet.put(label).position(packet.position() + 80 - label.length);
        packet.putInt(1);
        packet.flip();

        FuncServer.getInstance().receivedUdpPacket(packet);

        Bitmap screen = board.screen();
        assertTrue(near(pixel(screen, board.onView(480, 540)), Color.BLUE));
        assertTrue(near(pixel(screen, board.onView(1440, 540)), Color.BLUE));
        assertTrue(near(pixel(screen, board.onView(960, 270)), Color.BLUE));
        assertTrue(near(pixel(screen, board.onView(960, 540)), Color.WHITE));
    }

    /** A stroke for a page that is not on screen is kept and shows when that page does. */
    @Test
    public void strokeForAnotherPageShowsWithThatPage() throws Exception {
        openPhoto();
        FuncServer.getInstance().receivedMessageJson(penStroke());
        assertTrue(near(pixel(board.screen(), board.onView(200, 150)), Color.GREEN));

        Whiteboard.click(board.activity.findViewById(R.id.id_button_prev_page));
        assertTrue(near(pixel(board.screen(), board.onView(960, 540)), Color.RED));
    }

    /** The paper colour fills the part of an image page that the image leaves free. */
    @Test
    public void backgroundColourMessageRecoloursThePage() throws Exception {
        openPhoto();
        assertTrue(near(pixel(board.screen(), board.onView(1200, 800)), Color.WHITE));

        JSONObject message = new JSONObject().put("boardname", BOARD).put("pageName", "photo.png")
                .put("bkcolor", "#ffff00").put("all", 0);
        FuncServer.getInstance().receivedContentsJson(3001, message.toString());
        Whiteboard.idle();

        Bitmap screen = board.screen();
        assertTrue(near(pixel(screen, board.onView(1200, 800)), Color.YELLOW));
        assertTrue(near(pixel(screen, board.onView(200, 150)), Color.GREEN));
    }
}
