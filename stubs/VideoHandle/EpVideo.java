/* Stand-in for EpMedia's video source (VideoHandle.EpVideo): the file and its ffmpeg filters. */
package VideoHandle;

import java.util.ArrayList;
import java.util.List;

public class EpVideo {
    private final String videoPath;
    private final List<String> filters = new ArrayList<>();

    public EpVideo(String videoPath) {
        this.videoPath = videoPath;
    }

    /** Turns the picture clockwise by 90, 180 or 270 degrees; isFlip mirrors it horizontally. */
    public EpVideo rotation(int rotation, boolean isFlip) {
        if (rotation == 90) {
            filters.add("transpose=1");
        } else if (rotation == 180) {
            filters.add("transpose=1,transpose=1");
        } else if (rotation == 270) {
            filters.add("transpose=2");
        }
        if (isFlip) {
            filters.add("hflip");
        }
        return this;
    }

    public String getVideoPath() {
        return videoPath;
    }

    List<String> getFilters() {
        return filters;
    }
}
