// Small replacement for the unserved Earl feed library: reads RSS 2.0 and Atom with the platform's XmlPullParser.
package com.einmalfel.earl;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.DataFormatException;

public class EarlParser {
    private static final String[] RFC822 = {"d MMM y HH:mm:ss z", "d MMM y HH:mm z"};
    private static final String[] ISO8601 = {"yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mmXXX", "yyyy-MM-dd"};

    /**
     * Reads at most maxItems items (0: all). Malformed XML throws XmlPullParserException, a document
     * that is neither RSS nor Atom or holds an unreadable date throws DataFormatException.
     */
    public static Feed parseOrThrow(InputStream in, int maxItems) throws XmlPullParserException, IOException, DataFormatException {
        XmlPullParser p = Xml.newPullParser();
        p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        p.setInput(in, null);
        p.nextTag();
        boolean atom = "feed".equals(p.getName());
        if (!atom && !"rss".equals(p.getName())) throw new DataFormatException("Neither RSS nor Atom: " + p.getName());
        List<Item> items = new ArrayList<>();
        // Only item or entry elements are collected here, and the feed's own title, link,
        // description and image are passed over, whereas Earl's Feed also exposes those.
        while (p.next() != XmlPullParser.END_DOCUMENT && (maxItems <= 0 || items.size() < maxItems)) {
            if (p.getEventType() == XmlPullParser.START_TAG && p.getName().equals(atom ? "entry" : "item")) items.add(readItem(p, atom));
        }
        return new Feed(items);
    }

    private static Item readItem(XmlPullParser p, boolean atom) throws XmlPullParserException, IOException, DataFormatException {
        Item i = new Item();
        int depth = p.getDepth();
        while (next(p) != XmlPullParser.END_TAG || p.getDepth() > depth) {
            if (p.getEventType() != XmlPullParser.START_TAG) continue;
            String n = p.getName(), url = p.getAttributeValue(null, atom ? "href" : "url"), type = p.getAttributeValue(null, "type");
            if (url != null && (n.equals("thumbnail") || type != null && type.startsWith("image/") || "image".equals(p.getAttributeValue(null, "medium")))) {
                if (i.imageLink == null) i.imageLink = url;
            } else if (atom && n.equals("link")) {
                String rel = p.getAttributeValue(null, "rel");
                if (i.link == null && (rel == null || rel.equals("alternate"))) i.link = url;
            } else if (n.equals("title")) {
                if (i.title == null) i.title = text(p);
            } else if (n.equals("link")) {
                if (i.link == null) i.link = text(p);
            } else if (n.equals("description") || n.equals("summary") || atom && n.equals("content")) {
                if (i.description == null) i.description = text(p);
            } else if (n.equals("creator") || (atom ? n.equals("name") : n.equals("author"))) {
                if (i.author == null) i.author = text(p);
            } else if (n.equals("pubDate") || n.equals("date") || n.equals("published") || n.equals("updated")) {
                if (i.publicationDate == null) i.publicationDate = date(text(p), n.equals("pubDate"));
            }
        }
        return i;
    }

    /**
     * The text of the current element and all elements inside it; leaves the parser at its end tag.
     */
    private static String text(XmlPullParser p) throws XmlPullParserException, IOException {
        StringBuilder b = new StringBuilder();
        int depth = p.getDepth();
        while (next(p) != XmlPullParser.END_TAG || p.getDepth() > depth) {
            if (p.getEventType() == XmlPullParser.TEXT) b.append(p.getText());
        }
        return b.toString().trim();
    }

    private static int next(XmlPullParser p) throws XmlPullParserException, IOException {
        if (p.next() == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("Unexpected end of document");
        return p.getEventType();
    }

    private static Date date(String s, boolean rfc822) throws DataFormatException {
        s = rfc822 ? s.replaceFirst("^[A-Za-z]+,\\s*", "") : s.replaceFirst("(:\\d\\d)\\.\\d+", "$1");
        for (String pattern : rfc822 ? RFC822 : ISO8601) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(s);
            } catch (ParseException e) {
            }
        }
        throw new DataFormatException("Unreadable date: " + s);
    }
}
