// Stand-in for Umeng share (com.umeng.socialize), which no registry here serves: a piece of
// music to share, with the page it opens, its title, thumbnail and description.
package com.umeng.socialize.media;

public class UMusic {

    private final String musicUrl;
    private String targetUrl;
    private String title;
    private UMImage thumb;
    private String description;

    public UMusic(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public void setmTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
