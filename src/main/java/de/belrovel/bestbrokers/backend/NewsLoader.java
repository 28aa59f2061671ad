/*
 * Keeps a user-editable set of RSS feed URLs in the "newsReader" preferences, fetches and parses
 * those feeds, and merges their items with a JSON cache file in the app's cache directory. Items
 * are keyed by NewsItem.hashCode, so an item found both in the cache and in a fresh download is
 * stored once, and the fresh copy wins. Each item's unread flag is recomputed against a stored
 * lastRead time whenever items are loaded. loadNews blocks on the network; saveToCache keeps the
 * first 50 sorted items, and removeSource deletes the cache.
 */
package de.belrovel.bestbrokers.backend;

import android.content.Context;
import android.content.SharedPreferences;

import com.einmalfel.earl.EarlParser;
import com.einmalfel.earl.Feed;
import com.einmalfel.earl.Item;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.adapters.NewsAdapter.NewsItem;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.DataFormatException;

import org.xmlpull.v1.XmlPullParserException;

public class NewsLoader {

    /**
     * Cache file name inside Context.getCacheDir(); loadFromCache reads it, saveToCache rewrites
     * it and removeSource deletes it.
     */
    private static final String NEWS_CACHE_NAME = "news.json";
    /**
     * Preference key for the string set of feed URLs.
     */
    private static final String RSS_SOURCES = "RSS_sources";

    public static Set<String> getSources(Context context) {
        if (context == null) {
            return new HashSet<>();
        }
        SharedPreferences newsPreferences = getNewsPreferences(context);
        // On first use the set is seeded from the default_rss_sources array, and later calls read
        // the stored set.
        if (!newsPreferences.contains(RSS_SOURCES)) {
            newsPreferences.edit().putStringSet(RSS_SOURCES, new HashSet<>(Arrays.asList(context.getResources().getStringArray(R.array.default_rss_sources)))).commit();
        }

        // copy, since the set held by SharedPreferences must not be modified
        return new HashSet<>(newsPreferences.getStringSet(RSS_SOURCES, new HashSet<>()));
    }

    private static SharedPreferences getNewsPreferences(Context context) {
        return context.getSharedPreferences("newsReader", Context.MODE_PRIVATE);
    }

    public static void addSource(Context context, String source) {
        if (context == null) {
            return;
        }
        Set<String> sources = getSources(context);
        // Adding a URL that is already present writes nothing.
        if (sources.contains(source)) {
            return;
        }

        sources.add(source);
        // The modified copy is stored as a new set, and the instance held by SharedPreferences is
        // left untouched.
        getNewsPreferences(context).edit().putStringSet(RSS_SOURCES, sources).commit();
    }

    public static boolean removeSource(Context context, String source) {
        if (context == null) {
            return false;
        }
        Set<String> sources = getSources(context);
        sources.remove(source);
        // Removing the last remaining source restores the default list instead of storing an empty
        // set, and only that case returns true. Example: with sources {A}, removing A writes the
        // defaults and returns true. Removing a URL that is not in the set still rewrites the set
        // and clears the cache, and returns false.
        if (sources.size() == 0) {
            getNewsPreferences(context).edit().putStringSet(RSS_SOURCES, new HashSet<>(Arrays.asList(context.getResources().getStringArray(R.array.default_rss_sources)))).commit();
        } else {
            getNewsPreferences(context).edit().putStringSet(RSS_SOURCES, sources).commit();
        }
        File cache = new File(context.getCacheDir(), NEWS_CACHE_NAME);
        // Deleting the cache keeps items from the removed feed from returning through
        // loadFromCache.
        if (cache.exists()) cache.delete();
        return sources.size() == 0;
    }

    public static HashMap<Integer, NewsItem> loadFromCache(Context context) {
        if (context == null) {
            return new HashMap<>();
        }
        Date lastRead = getLastReadDate(context);
        File cache = new File(context.getCacheDir(), NEWS_CACHE_NAME);
        Type collectionType = new TypeToken<HashMap<Integer, NewsItem>>() {
        }.getType();
        HashMap<Integer, NewsItem> cachedData = new HashMap<>();
        if (cache.exists()) {
            try (FileReader reader = new FileReader(cache)) {
                // An empty file reads as null and adds nothing.
                HashMap<Integer, NewsItem> read = new Gson().fromJson(reader, collectionType);
                if (read != null) cachedData.putAll(read);
            } catch (IOException e) {

            } catch (JsonSyntaxException e) {
                // Unparsable cache content is deleted so the next load starts empty; read errors
                // are skipped and leave the file in place.
                cache.delete();
            }
        }
        // An item is unread when it was published strictly after the stored lastRead time; each
        // item needs a non-null date.
        for (NewsItem item : cachedData.values()) {
            item.setUnread(item.getDate().after(lastRead));
        }
        return cachedData;
    }

    private static Date getLastReadDate(Context context) {
        if (context == null) {
            return new Date();
        }
        // Without a stored lastRead value the current time is used, so on first use items dated
        // before now count as read.
        return new Date(getNewsPreferences(context).getLong("lastRead", new Date().getTime()));
    }

    public static void resetLastReadDate(Context context) {
        if (context == null) {
            return;
        }
        // Marks everything published up to now as read on the next load.
        getNewsPreferences(context).edit().putLong("lastRead", new Date().getTime()).commit();
    }

    public static HashMap<Integer, NewsItem> loadNews(Context context) {
        if (context == null) {
            return new HashMap<>();
        }
        Date lastRead = getLastReadDate(context);
        // Starting from the cached items means feeds that fail below still leave their earlier
        // items in the result.
        HashMap<Integer, NewsItem> merged = loadFromCache(context);
        Set<String> sources = getSources(context);
        for (String source : sources) {
            try (InputStream body = new OkHttpClient().newCall(new Request.Builder().url(source).build()).execute().body().byteStream()) {
                // Each feed is fetched synchronously on the calling thread, so this must run off
                // the main thread. A source that fails to download or parse is skipped, and the
                // remaining sources still load. Closing the body's stream frees the connection.
                Feed feed = EarlParser.parseOrThrow(body, 0);
                for (Item item : feed.getItems()) {
                    NewsItem newsItem = new NewsItem(source, item.getTitle(), item.getDescription(), item.getDescription(), item.getLink(), item.getImageLink(), item.getAuthor(), item.getPublicationDate(), true);
                    // The unread value passed to the constructor is replaced by the same lastRead
                    // comparison used for cached items.
                    newsItem.setUnread(newsItem.getDate().after(lastRead));
                    // Replaces any cached item with the same hashCode, so the freshly downloaded
                    // copy wins.
                    merged.put(newsItem.hashCode(), newsItem);
                }
            } catch (XmlPullParserException e) {
                // Parse errors are printed and that source is skipped; download and format errors
                // skip the source silently.
                e.printStackTrace();
            } catch (IOException | DataFormatException e) {

            }
        }
        return merged;
    }

    public static void saveToCache(Context context, List<NewsItem> items) {
        if (context == null) {
            return;
        }
        HashMap<Integer, NewsItem> data = new HashMap<>();
        // Sorts the caller's list in place by NewsItem's natural order, then keeps the first 50.
        // Items sharing a hashCode collapse into one entry, so fewer than 50 may be stored.
        Collections.sort(items);
        for (int i = 0; i < items.size() && i < 50; i++) {
            NewsItem item = items.get(i);
            data.put(item.hashCode(), item);
        }


        File cache = new File(context.getCacheDir(), NEWS_CACHE_NAME);
        Type collectionType = new TypeToken<HashMap<Integer, NewsItem>>() {
        }.getType();
        // The old file is removed and recreated before writing; errors while creating or writing
        // are ignored.
        if (cache.exists()) {
            cache.delete();
        }
        try {
            cache.createNewFile();
        } catch (IOException e) {

        }
        try (FileWriter out = new FileWriter(cache)) {
            out.write(new Gson().toJson(data, collectionType));
            out.flush();
        } catch (IOException e) {

        }
    }
}
