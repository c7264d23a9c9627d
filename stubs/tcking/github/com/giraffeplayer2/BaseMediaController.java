// Plain stand-in for GiraffePlayer2 (tcking.github.com.giraffeplayer2), a video renderer that is not
// rebuilt here: a base for the app's controllers.
package tcking.github.com.giraffeplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A controller whose view (makeControllerView, set up once by initView) lies over the VideoView.
 * updateProgress gets the player's position and duration on every state change and every 500 ms
 * while playing; a subclass that overrides onCurrentStateChange calls super.
 */
public abstract class BaseMediaController implements MediaController {
    private static final int PROGRESS_INTERVAL_MS = 500;

    protected final Context context;
    protected VideoView videoView;
    protected View controllerView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            showProgress();
            if (videoView.getPlayer().isPlaying()) {
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public BaseMediaController(Context context) {
        this.context = context;
    }

    /** Inflates the controls. */
    protected abstract View makeControllerView();

    /** Finds the controls in the view and wires them to videoView.getPlayer(). */
    protected abstract void initView(View view);

    /** Shows the position and duration in ms (duration 0: unknown). */
    protected abstract void updateProgress(int position, int duration);

    @Override
    public void bind(VideoView videoView) {
        this.videoView = videoView;
        if (controllerView == null) {
            controllerView = makeControllerView();
            initView(controllerView);
        }
        ViewGroup parent = (ViewGroup) controllerView.getParent();
        if (parent != videoView) {
            if (parent != null) {
                parent.removeView(controllerView);
            }
            videoView.addView(controllerView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void onCurrentStateChange(int oldState, int newState) {
        handler.removeCallbacks(progressTask);
        progressTask.run();
    }

    private void showProgress() {
        GiraffePlayer player = videoView.getPlayer();
        updateProgress(player.getCurrentPosition(), player.getDuration());
    }
}
