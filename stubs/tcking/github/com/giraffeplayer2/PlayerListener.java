// Plain stand-in for GiraffePlayer2 (tcking.github.com.giraffeplayer2), a video renderer that is not
// rebuilt here: the events a player reports (see GiraffePlayer for which ones the stand-in sends).
package tcking.github.com.giraffeplayer2;

import tv.danmaku.ijk.media.player.IjkTimedText;

public interface PlayerListener {
    void onPrepared(GiraffePlayer giraffePlayer);

    void onBufferingUpdate(GiraffePlayer giraffePlayer, int percent);

    void onCompletion(GiraffePlayer giraffePlayer);

    void onPreparing(GiraffePlayer giraffePlayer);

    void onStart(GiraffePlayer giraffePlayer);

    void onTimedText(GiraffePlayer giraffePlayer, IjkTimedText text);

    void onLazyLoadProgress(GiraffePlayer giraffePlayer, int progress);

    void onLazyLoadError(GiraffePlayer giraffePlayer, String message);

    boolean onError(GiraffePlayer giraffePlayer, int what, int extra);

    boolean onInfo(GiraffePlayer giraffePlayer, int what, int extra);

    void onPause(GiraffePlayer giraffePlayer);

    void onSeekComplete(GiraffePlayer giraffePlayer);

    void onRelease(GiraffePlayer giraffePlayer);

    /** States are GiraffePlayer.STATE_*. */
    void onCurrentStateChange(int oldState, int newState);

    /** Models are GiraffePlayer.DISPLAY_*. */
    void onDisplayModelChange(int oldModel, int newModel);

    void onTargetStateChange(int oldState, int newState);
}
