/*
 * Plays one video whose URL comes from the launching intent's VIDEO_URL extra. onCreate sets the
 * layout and bar colours, reads the URL, shows a ProgressAlert and posts play() to the main
 * thread. play() hands the URI to the VideoView and registers two listeners: when the media is
 * prepared, the prepared listener closes the progress alert and starts playback; on an error, the
 * error listener logs the codes and calls alertExit, whose OK button finishes the activity. A
 * MediaController attached to the view gives the user playback controls.
 */
package com.galredor.moafactory.ui.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.galredor.moafactory.R;
import com.galredor.moafactory.ui.base.ProgressAlert;

public class VideoPlayerActivity extends AppCompatActivity {

    /**
     * Key under which callers put the video URL in the launching intent; if the extra is missing,
     * videoUrl is null.
     */
    public static final String INTENT_KEY_VIDEO_URL = "VIDEO_URL";

    private String videoUrl = null;

    /**
     * A no-argument Handler binds to the looper of the thread that creates it, here the main
     * thread, so runablePlay runs on the UI thread.
     */
    private final Handler mHandler = new Handler();
    final Runnable runablePlay = new Runnable() {
        public void run() {
            play();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_player);
        applyColors();

        videoUrl = getIntent().getStringExtra(INTENT_KEY_VIDEO_URL);

        Log.d("MOAFACTORY_LOG", "VideoPlayerActivity::onCreate() videoUrl=" + videoUrl);

        ProgressAlert.show(this, getString(R.string.IDS_STRING_102), getString(R.string.IDS_STRING_103), false);
        // play() runs on a later turn of the main looper, after onCreate has returned and the
        // progress alert has been shown.
        mHandler.post(runablePlay);
    }

    private void applyColors() {

        getWindow().setStatusBarColor(getColor(R.color.window));
        getWindow().setNavigationBarColor(getColor(R.color.window));

    }

    private void play() {

        VideoView videoView = findViewById(R.id.id_videoView);
        // VideoView prepares the stream asynchronously and reports back through the main looper,
        // so the listeners set just below are in place before either one can fire.
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

                Log.d("MOAFACTORY_LOG", "VideoPlayerActivity::onPrepared()");
                // The progress alert stays up from onCreate until this point, so it covers the
                // whole time spent loading.
                ProgressAlert.dismiss();
                videoView.start(); //Video play start

            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

                // Closing the progress alert first keeps it from sitting behind the exit dialog.
                ProgressAlert.dismiss();

                String strError = "";
                Log.d("MOAFACTORY_LOG", "VideoPlayerActivity::onError() what=" + what);
                Log.d("MOAFACTORY_LOG", "VideoPlayerActivity::onError() extra=" + extra);

                // 'what' is the general error class and 'extra' the specific cause. When both
                // match, for example what=MEDIA_ERROR_UNKNOWN with extra=MEDIA_ERROR_IO, the
                // second switch overwrites strError, so the last log line names the IO cause.
                switch (what) {
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                        strError = "MediaPlayer.MEDIA_ERROR_SERVER_DIED";
                        Log.d("MOAFACTORY_LOG", "VideoPlayerActivity::onError() " + strError);
                        break;

                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        strError = "MediaPlayer.MEDIA_ERROR_UNKNOWN";
                        Log.d("MOAFACTORY_LOG", "VideoPlayerActivity::onError() " + strError);
                        break;

                    default:
                        break;
                }

                switch (extra) {
                    case MediaPlayer.MEDIA_ERROR_IO:
                        strError = "MediaPlayer.MEDIA_ERROR_IO";
                        Log.d("MOAFACTORY_LOG", "VideoPlayerActivity::onError() " + strError);
                        break;

                    case MediaPlayer.MEDIA_ERROR_MALFORMED:
                        strError = "MediaPlayer.MEDIA_ERROR_MALFORMED";
                        Log.d("MOAFACTORY_LOG", "VideoPlayerActivity::onError() " + strError);
                        break;

                    case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        strError = "MediaPlayer.MEDIA_ERROR_UNSUPPORTED";
                        Log.d("MOAFACTORY_LOG", "VideoPlayerActivity::onError() " + strError);
                        break;

                    case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                        strError = "MediaPlayer.MEDIA_ERROR_TIMED_OUT";
                        Log.d("MOAFACTORY_LOG", "VideoPlayerActivity::onError() " + strError);
                        break;

                    default:
                        break;
                }

                // The user always sees the same fixed message, whatever the codes were; strError
                // only reaches the log.
                alertExit(getString(R.string.IDS_STRING_ERR_11));

                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and the completion listener is not called.
                return true;
            }
        });

        // VideoView acts as the controller's player, so the play/pause and seek controls, anchored
        // over the view, drive playback directly.
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        mediaController.setMediaPlayer(videoView);
        videoView.setMediaController(mediaController);

    }

    /**
     * Shows a dialog with the app icon and name that ends the activity once the user confirms it.
     */
    protected void alertExit(String message) {

        ProgressAlert.dismiss();

        new AlertDialog.Builder(this)

                .setIcon(R.mipmap.ic_launcher)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(R.string.IDS_OK, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Closing the player is the only action the dialog offers.
                        finish();
                    }

                })
                .create()
                .show();

    }
}
