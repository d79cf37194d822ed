// Stand-in for SVGAPlayer's view: it keeps the movie, the loops and whether it is playing, and
// draws nothing of its own, the renderer not being rebuilt.
package com.opensource.svgaplayer;

import android.content.Context;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private int loops;
    private SVGAVideoEntity videoItem;
    private boolean animating;

    public SVGAImageView(Context context) {
        super(context);
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
    }

    /**
     * Never ends by itself; SVGAPlayer stops after its loops.
     */
    public void startAnimation() {
        animating = videoItem != null;
    }

    public void stopAnimation(boolean clear) {
        animating = false;
        if (clear) {
            videoItem = null;
        }
    }

    public boolean isAnimating() {
        return animating;
    }
}
