/*
 * Builds a Retrofit client for a YouTube-style REST API and keeps a process-wide cache of Video
 * objects keyed by YouTube ID. getInstance creates one shared instance from the first non-null
 * Context it receives. The constructor reads the endpoint and API key from string resources and
 * installs an interceptor that adds the key to each request. The cache is static and does not
 * depend on the instance, so videos can be stored and looked up before any client exists.
 */
package de.belrovel.bestbrokers.backend;

import android.content.Context;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.backend.models.Video;
import de.belrovel.bestbrokers.backend.models.YoutubePlaylistResponse;
import de.belrovel.bestbrokers.backend.models.YoutubeVideoResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Query;

public class YoutubeBackend {

   /**
    * Retrofit turns each method into a synchronous GET against the configured endpoint, sending
    * the annotated parameters as query parameters.
    */
   public static interface Youtube
   {
      @GET("/playlistItems")
      YoutubePlaylistResponse getPlaylistItems(@Query("part") String part, @Query("playlistId") String playlistID, @Query("maxResults") int count);

      @GET("/videos")
      YoutubeVideoResponse getVideoDetail(@Query("part") String part, @Query("id") String videoID, @Query("maxResults") int count, @Query("hl") String languageHint);
   }

   /**
    * Entries are only added or replaced here; a second video with the same ID overwrites the
    * first.
    */
   private static Map<String, Video> videoCache = new HashMap<>();

   private static YoutubeBackend _INSTANCE = null;
   /**
    * Returns null until some caller passes a non-null Context; later contexts are ignored.
    */
   public static YoutubeBackend getInstance(Context c)
   {
      if (_INSTANCE == null && c != null)
         _INSTANCE = new YoutubeBackend(c);

      return _INSTANCE;
   }

   public static void addVideoToCache(Video v)
   {
      videoCache.put(v.getYoutubeID(), v);
   }

   public static Video getVideoFromCache(String videoID)
   {
      // Unknown IDs yield null.
      if (!videoCache.containsKey(videoID))
         return null;

      return videoCache.get(videoID);
   }

   private final Youtube client;

   private YoutubeBackend(final Context ctx)
   {
      RequestInterceptor interceptor = new RequestInterceptor() {
         @Override
         public void intercept(RequestFacade request) {
            // The key is read from resources on every request through the context captured by the
            // constructor.
            request.addQueryParam("key", ctx.getString(R.string.youtube_data_api_key));
         }
      };

      RestAdapter restAdapter = (new RestAdapter.Builder())
              .setEndpoint(ctx.getString(R.string.youtube_endpoint))
              .setRequestInterceptor(interceptor)
              .build();

      client = restAdapter.create(Youtube.class);

   }

   public Youtube getClient() {
      return client;
   }
}
