// Plain stand-in for GiraffePlayer2 (tcking.github.com.giraffeplayer2), a video renderer that is not
// rebuilt here: the view of one player. It shows the background colour and the controller, no picture.
package tcking.github.com.giraffeplayer2;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class VideoView extends FrameLayout {
    private final VideoInfo videoInfo = new VideoInfo();
    private Activity activity;
    private MediaController mediaController;
    private GiraffePlayer player;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The activity whose window goes full screen with the player. */
    public VideoView setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    Activity getActivity() {
        if (activity == null && getContext() instanceof Activity) {
            return (Activity) getContext();
        }
        return activity;
    }

    public VideoView initMediaController(MediaController controller) {
        this.mediaController = controller;
        controller.bind(this);
        return this;
    }

    MediaController getMediaController() {
        return mediaController;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    /** A file path or a URL; the player goes back to idle until start(). */
    public VideoView setVideoPath(String path) {
        setBackgroundColor(videoInfo.getBgColor());
        getPlayer().setVideoPath(path);
        return this;
    }

    public GiraffePlayer getPlayer() {
        if (player == null) {
            player = new GiraffePlayer(this);
        }
        return player;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (player != null) {
            player.release();
        }
    }
}
