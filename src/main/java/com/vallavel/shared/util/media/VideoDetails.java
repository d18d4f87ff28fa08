package com.vallavel.shared.util.media;

import java.io.Serializable;

/**
 * Describes the video handed to VideoPlayerActivity in EXTRA_VIDEO_DETAILS; the title and
 * duration (seconds) feed Adobe media tracking.
 */
public class VideoDetails implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String id;
    private Integer duration;
    private boolean isLive;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * 0 when the article gave no duration (e.g. a video link from a web page).
     */
    public Integer getDuration() {
        return duration != null ? duration : 0;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setIsLive(boolean isLive) {
        this.isLive = isLive;
    }
}
