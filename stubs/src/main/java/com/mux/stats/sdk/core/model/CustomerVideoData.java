/*
 * Stand-in for Mux Data (com.mux.stats.sdk), which is not served here: only what the app's player
 * (PlayerSessionManager) calls. The customer data describes the monitored view.
 */
package com.mux.stats.sdk.core.model;

/** What is watched: the video's id, title, series, producer, duration, stream type and CDN. */
public class CustomerVideoData {

    private String videoId;

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    private String videoTitle;

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    private String videoSeries;

    public void setVideoSeries(String videoSeries) {
        this.videoSeries = videoSeries;
    }

    private String videoProducer;

    public void setVideoProducer(String videoProducer) {
        this.videoProducer = videoProducer;
    }

    private Long videoDuration;

    public void setVideoDuration(Long videoDuration) {
        this.videoDuration = videoDuration;
    }

    private String videoStreamType;

    public void setVideoStreamType(String videoStreamType) {
        this.videoStreamType = videoStreamType;
    }

    private String videoCdn;

    public void setVideoCdn(String videoCdn) {
        this.videoCdn = videoCdn;
    }

}
