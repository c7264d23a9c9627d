// Plain stand-in for GiraffePlayer2 (tcking.github.com.giraffeplayer2), a video renderer that is not
// rebuilt here: what a VideoView shows.
package tcking.github.com.giraffeplayer2;

import android.graphics.Color;

public class VideoInfo {
    private int bgColor = Color.BLACK;

    /** The stand-in shows no title. */
    public VideoInfo setTitle(String title) {
        return this;
    }

    /** The colour behind the video. */
    public VideoInfo setBgColor(int bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    public int getBgColor() {
        return bgColor;
    }
}
