/*
 * Mirrors a YouTube Data API playlist-items response, in which each item's contentDetails carries
 * a video ID. getVideo turns an item into a Video that holds only that ID.
 */
package de.belrovel.bestbrokers.backend.models;

import java.util.ArrayList;

public class YoutubePlaylistResponse {
    public ArrayList<YoutubePlaylistItem> items;

    public ArrayList<YoutubePlaylistItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<YoutubePlaylistItem> items) {
        this.items = items;
    }


    public static class YoutubePlaylistItem {
        public YoutubeContentDetails contentDetails;

        public String getVideoId() {
            return this.contentDetails.getVideoId();
        }

        public Video getVideo() {
            // A missing contentDetails raises NullPointerException here, which is caught so
            // getVideo returns null, whereas getVideoId lets it propagate.
            try {
                return new Video(this.contentDetails.videoId, null, null, null);
            } catch (NullPointerException npe) {
                return null;
            }
        }
    }

    public static class YoutubeContentDetails {
        public String videoId;

        public String getVideoId() {
            return videoId;
        }

        public void setVideoId(String videoId) {
            this.videoId = videoId;
        }
    }
}
