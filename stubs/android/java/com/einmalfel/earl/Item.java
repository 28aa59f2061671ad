// Small replacement for the unserved Earl feed library: one RSS item or Atom entry.
package com.einmalfel.earl;

import java.util.Date;

public class Item {
    String title, description, link, imageLink, author;
    Date publicationDate;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getAuthor() {
        return author;
    }

    public Date getPublicationDate() {
        return publicationDate;
    }
}
