/*
 * Mirrors a YouTube Data API video response: items whose snippet holds the localized title and
 * thumbnails in up to four sizes. getThumbURL chooses one thumbnail URL from the sizes present,
 * and SnippetThumbnail keeps each image's URL and pixel dimensions.
 */
package de.belrovel.bestbrokers.backend.models;

import java.util.ArrayList;

public class YoutubeVideoResponse {
    public ArrayList<YoutubeVideoItem> items;

    public ArrayList<YoutubeVideoItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<YoutubeVideoItem> items) {
        this.items = items;
    }


    /**
     * Unlike YoutubePlaylistResponse.YoutubePlaylistItem, this carries a snippet instead of
     * contentDetails.
     */
    public static class YoutubeVideoItem {
        public YoutubeSnippet snippet;
    }

    /**
     * localized supplies the title text, and thumbnails feeds getThumbURL.
     */
    public static class YoutubeSnippet {
        public YoutubeLocalized localized;
        public SnippetThumbnails thumbnails;

        /**
         * Prefers the largest size present, checking maxres, then standard, high and medium, and
         * returns an empty string when none is set; thumbnails itself must be non-null.
         */
        public String getThumbURL() {
            if (this.thumbnails.maxres != null)
                return this.thumbnails.maxres.url;
            if (this.thumbnails.standard != null)
                return this.thumbnails.standard.url;
            if (this.thumbnails.high != null)
                return this.thumbnails.high.url;
            if (this.thumbnails.medium != null)
                return this.thumbnails.medium.url;
            return "";
        }

        public SnippetThumbnails getThumbnails() {
            return thumbnails;
        }

        public void setThumbnails(SnippetThumbnails thumbnails) {
            this.thumbnails = thumbnails;
        }
    }

    /**
     * A size left null is skipped by getThumbURL in favour of the next smaller one.
     */
    public static class SnippetThumbnails {
        public SnippetThumbnail medium;
        public SnippetThumbnail high;
        public SnippetThumbnail standard;
        public SnippetThumbnail maxres;

        public SnippetThumbnail getMedium() {
            return medium;
        }

        public void setMedium(SnippetThumbnail medium) {
            this.medium = medium;
        }

        public SnippetThumbnail getHigh() {
            return high;
        }

        public void setHigh(SnippetThumbnail high) {
            this.high = high;
        }

        public SnippetThumbnail getStandard() {
            return standard;
        }

        public void setStandard(SnippetThumbnail standard) {
            this.standard = standard;
        }

        public SnippetThumbnail getMaxres() {
            return maxres;
        }

        public void setMaxres(SnippetThumbnail maxres) {
            this.maxres = maxres;
        }
    }

    public static class SnippetThumbnail {
        public String url;
        /**
         * Pixel dimensions of this image, 0 when never set since int fields default to 0.
         */
        public int width;
        public int height;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    public static class YoutubeLocalized {
        /**
         * Only the title is kept from the localized block.
         */
        public String title;
    }
}
