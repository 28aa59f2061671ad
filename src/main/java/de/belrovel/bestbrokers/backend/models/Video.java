/*
 * Holds the fields describing one YouTube video, its ID, title, thumbnail URL and hl, each set
 * once by the constructor and read through getters.
 */
package de.belrovel.bestbrokers.backend.models;

public class Video {
    private String youtubeID;
    private String title;
    private String thumbnailURL;
    private String hl;

    public Video(String youtubeID, String title, String thumbnailURL, String hl) {
        this.youtubeID = youtubeID;
        this.title = title;
        this.thumbnailURL = thumbnailURL;
        this.hl = hl;
    }

    public String getHl() {
        return hl;
    }

    public String getYoutubeID() {
        return youtubeID;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }
}
