// Plain stand-in for GiraffePlayer2 (tcking.github.com.giraffeplayer2), a video renderer that is not
// rebuilt here: the controller type a VideoView accepts (see BaseMediaController).
package tcking.github.com.giraffeplayer2;

/** The on-screen controls of a VideoView; the player reports its state and display changes here. */
public interface MediaController {
    /** Called by VideoView.initMediaController: show the controls on the given view. */
    void bind(VideoView videoView);

    /** States are GiraffePlayer.STATE_*. */
    void onCurrentStateChange(int oldState, int newState);

    /** Models are GiraffePlayer.DISPLAY_*. */
    void onDisplayModelChange(int oldModel, int newModel);
}
