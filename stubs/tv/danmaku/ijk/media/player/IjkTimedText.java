// Plain stand-in for ijkplayer's IjkTimedText (tv.danmaku.ijk.media.player), part of a native video
// renderer that is not rebuilt here; the stand-in player decodes nothing, so it never produces one.
package tv.danmaku.ijk.media.player;

/** One subtitle line of the playing video. */
public class IjkTimedText {
    private final String text;

    public IjkTimedText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
