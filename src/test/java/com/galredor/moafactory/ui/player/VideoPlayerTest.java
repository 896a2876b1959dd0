/*
 * Follows a video from the server listing into VideoPlayerActivity. The test opens the content
 * screen, supplies a listing with one common-folder clip and presses its play button. It then
 * checks that the player loads the expected loopback URL and shows a progress dialog until
 * prepared. Because Robolectric never prepares or fails media by itself, the test calls the video
 * view's prepared and error listeners directly, and then checks the exit dialog that closes the
 * player.
 */
package com.galredor.moafactory.ui.player;

import static com.galredor.moafactory.ui.main.HostScreens.answerListing;
import static com.galredor.moafactory.ui.main.HostScreens.click;
import static com.galredor.moafactory.ui.main.HostScreens.idle;
import static com.galredor.moafactory.ui.main.HostScreens.row;
import static com.galredor.moafactory.ui.main.HostScreens.started;
import static com.galredor.moafactory.ui.main.HostScreens.toasts;
import static com.galredor.moafactory.ui.main.HostScreens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.widget.VideoView;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

/** VideoPlayerActivity as SVContentActivity's play button starts it; the media player's answers are supplied. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    @Test
    public void playsVideoWhenPreparedAndShowsErrorDialog() {
        MainActivity main = HostScreens.startMain().get();
        int before = toasts();
        click(main.findViewById(R.id.id_button_server_content));
        SVContentActivity content = started(main, SVContentActivity.class).get();
        // The first listing is refused when the screen opens. The toast marks that point, so the
        // listing handed in next is the one the screen shows.
        waitForToast(before, content.getString(R.string.IDS_STRING_56));
        String name = "u1" + Config.FILENAME_PREFIX_STRING + "clip.mp4";
        // startMain leaves the board in common mode, so the entry is listed in the common folder.
        answerListing(content, new CKFTPFileInfo(SVCContentData.instance().mCommonFolder, name, 1000, false));

        // The play button is on the first row, laid out by row as the user would see it.
        click(row(content, 0).findViewById(R.id.id_button_play));
        VideoPlayerActivity player = started(content, VideoPlayerActivity.class).get();
        idle();
        String url = player.getIntent().getStringExtra(VideoPlayerActivity.INTENT_KEY_VIDEO_URL);
        // The host comes from the FTPConfig.ftpIP that startMain set. The path ends with the name
        // exactly as it was listed.
        assertTrue(url, url.startsWith("http://127.0.0.1:80/") && url.endsWith("/" + name));
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.id_videoView));
        assertEquals(url, video.getVideoURIString());
        // The progress dialog stays up until the video is prepared.
        assertTrue(ProgressAlert.mProgress.isShowing());

        // The player ignores the MediaPlayer argument here, since null is accepted. Once prepared,
        // the video starts and ProgressAlert clears its static dialog.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertNull(ProgressAlert.mProgress);

        // Any error ends in the exit dialog, whose OK closes the player.
        video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(player.getString(R.string.IDS_STRING_ERR_11), shadowOf(dialog).getMessage().toString());
        // click waits past the click guard and requires the button to be shown.
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(player.isFinishing());
    }
}
