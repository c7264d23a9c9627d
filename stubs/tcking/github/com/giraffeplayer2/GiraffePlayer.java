// Plain stand-in for GiraffePlayer2 (tcking.github.com.giraffeplayer2) over ijkplayer, a native video
// renderer that is not rebuilt here. It decodes nothing: it keeps the player's state machine and a
// playback clock, and reports them to the PlayerListener and the view's MediaController.
package tcking.github.com.giraffeplayer2;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;

/**
 * start() on an idle player prepares it (asynchronously, on the main thread): a local file must
 * exist and be readable as media, else onError(MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO); its duration is
 * read from the file. A URL prepares with an unknown duration (0). The clock runs while playing and
 * a known duration ends in onCompletion. onTimedText, onLazyLoad*, onBufferingUpdate and onInfo are
 * never sent.
 */
public class GiraffePlayer {
    public static boolean debug = false;
    /** Kept for callers; there is no native code. */
    public static boolean nativeDebug = false;

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    public static final int STATE_RELEASE = 6;

    public static final int DISPLAY_NORMAL = 0;
    public static final int DISPLAY_FULL_WINDOW = 1;

    private static final String TAG = "GiraffePlayer";

    private final VideoView videoView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerListener listener;
    private String path;
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;
    private int displayModel = DISPLAY_NORMAL;
    private int orientationBeforeFull = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private int duration;
    /** Position in ms when the clock last stopped or was set. */
    private int position;
    /** Uptime when the clock last started, while playing. */
    private long clockStart;
    private int seekWhenPrepared;

    private final Runnable prepareTask = new Runnable() {
        @Override
        public void run() {
            prepare();
        }
    };

    private final Runnable completionTask = new Runnable() {
        @Override
        public void run() {
            position = duration;
            setCurrentState(STATE_PLAYBACK_COMPLETED);
            setTargetState(STATE_PLAYBACK_COMPLETED);
            if (listener != null) {
                listener.onCompletion(GiraffePlayer.this);
            }
        }
    };

    GiraffePlayer(VideoView videoView) {
        this.videoView = videoView;
    }

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    void setVideoPath(String path) {
        handler.removeCallbacksAndMessages(null);
        this.path = path;
        duration = 0;
        position = 0;
        seekWhenPrepared = 0;
        setCurrentState(STATE_IDLE);
        setTargetState(STATE_IDLE);
    }

    public void start() {
        setTargetState(STATE_PLAYING);
        switch (currentState) {
            case STATE_IDLE:
            case STATE_ERROR:
            case STATE_RELEASE:
                if (path != null) {
                    setCurrentState(STATE_PREPARING);
                    if (listener != null) {
                        listener.onPreparing(this);
                    }
                    handler.post(prepareTask);
                }
                break;
            case STATE_PLAYBACK_COMPLETED:
                position = 0;
                play();
                break;
            case STATE_PREPARED:
            case STATE_PAUSED:
                play();
                break;
            default:
                break;
        }
    }

    private void prepare() {
        Uri uri = Uri.parse(path);
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            File file = new File(scheme == null ? path : uri.getPath());
            if (!file.isFile() || !file.canRead()) {
                fail(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                return;
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getPath());
                String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                duration = value == null ? 0 : Integer.parseInt(value);
            } catch (RuntimeException e) {
                fail(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
                return;
            } finally {
                try {
                    retriever.release();
                } catch (IOException ignored) {
                    // nothing was held
                }
            }
        }
        setCurrentState(STATE_PREPARED);
        if (listener != null) {
            listener.onPrepared(this);
        }
        if (seekWhenPrepared > 0) {
            position = clamp(seekWhenPrepared);
            seekWhenPrepared = 0;
        }
        if (targetState == STATE_PLAYING) {
            play();
        }
    }

    private void play() {
        clockStart = SystemClock.uptimeMillis();
        setCurrentState(STATE_PLAYING);
        scheduleCompletion();
        if (listener != null) {
            listener.onStart(this);
        }
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completionTask);
        // With a duration of 0, as for any URL, no completion is ever scheduled, so such a stream
        // plays on without end here, whereas GiraffePlayer2 sends onCompletion when ijkplayer
        // reaches the end of the stream.
        if (duration > 0) {
            handler.postDelayed(completionTask, Math.max(0, duration - position));
        }
    }

    private void fail(int what, int extra) {
        handler.removeCallbacks(completionTask);
        setCurrentState(STATE_ERROR);
        setTargetState(STATE_ERROR);
        if (listener != null) {
            listener.onError(this, what, extra);
        }
    }

    public void pause() {
        setTargetState(STATE_PAUSED);
        if (currentState == STATE_PLAYING) {
            position = getCurrentPosition();
            handler.removeCallbacks(completionTask);
            setCurrentState(STATE_PAUSED);
            if (listener != null) {
                listener.onPause(this);
            }
        }
    }

    /** Before the player is prepared the position is kept for when it is. */
    public void seekTo(int msec) {
        switch (currentState) {
            case STATE_PREPARED:
            case STATE_PAUSED:
            case STATE_PLAYING:
            case STATE_PLAYBACK_COMPLETED:
                position = clamp(msec);
                clockStart = SystemClock.uptimeMillis();
                if (currentState == STATE_PLAYING) {
                    scheduleCompletion();
                } else if (currentState == STATE_PLAYBACK_COMPLETED) {
                    setCurrentState(STATE_PAUSED);
                }
                // onSeekComplete is posted at once for the next turn of the main loop, where
                // GiraffePlayer2 reports it only after ijkplayer has finished the seek.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSeekComplete(GiraffePlayer.this);
                        }
                    }
                });
                break;
            case STATE_IDLE:
            case STATE_PREPARING:
                seekWhenPrepared = msec;
                break;
            default:
                break;
        }
    }

    private int clamp(int msec) {
        int value = Math.max(0, msec);
        return duration > 0 ? Math.min(value, duration) : value;
    }

    public int getCurrentPosition() {
        if (currentState != STATE_PLAYING) {
            return position;
        }
        // The position is this uptime clock advanced from the last start, not a value read from
        // ijkplayer as in GiraffePlayer2, so it keeps moving where a real decoder would stall or
        // buffer.
        long now = position + SystemClock.uptimeMillis() - clockStart;
        return (int) (duration > 0 ? Math.min(now, duration) : now);
    }

    /** In ms; 0 while unknown. */
    public int getDuration() {
        return duration;
    }

    public boolean isPlaying() {
        return currentState == STATE_PLAYING;
    }

    /** Full window: landscape and no status bar; back to normal restores the orientation. */
    public void toggleFullScreen() {
        int old = displayModel;
        displayModel = old == DISPLAY_FULL_WINDOW ? DISPLAY_NORMAL : DISPLAY_FULL_WINDOW;
        Activity activity = videoView.getActivity();
        if (activity != null) {
            if (displayModel == DISPLAY_FULL_WINDOW) {
                orientationBeforeFull = activity.getRequestedOrientation();
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.setRequestedOrientation(orientationBeforeFull);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        if (listener != null) {
            listener.onDisplayModelChange(old, displayModel);
        }
        MediaController controller = videoView.getMediaController();
        if (controller != null) {
            controller.onDisplayModelChange(old, displayModel);
        }
    }

    public void release() {
        if (currentState == STATE_RELEASE) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        position = 0;
        setCurrentState(STATE_RELEASE);
        setTargetState(STATE_RELEASE);
        if (listener != null) {
            listener.onRelease(this);
        }
    }

    private void setCurrentState(int state) {
        int old = currentState;
        if (old == state) {
            return;
        }
        currentState = state;
        if (debug) {
            Log.d(TAG, "state " + old + " -> " + state + " " + path);
        }
        if (listener != null) {
            listener.onCurrentStateChange(old, state);
        }
        MediaController controller = videoView.getMediaController();
        if (controller != null) {
            controller.onCurrentStateChange(old, state);
        }
    }

    private void setTargetState(int state) {
        int old = targetState;
        if (old == state) {
            return;
        }
        targetState = state;
        if (listener != null) {
            listener.onTargetStateChange(old, state);
        }
    }
}
