/*
 * Builds the help screen as one list: playlist videos fetched through YoutubeBackend, followed by
 * FAQ entries read from the raw JSON resource faq. Both sources are gathered in one background
 * task and passed together to HelpAdapter. A failed playlist request is reported to Crashlytics,
 * and the FAQ entries are still shown. Clicking a video logs a SELECT_ITEM analytics event, when
 * analytics is available, and starts playback on the clicked VideoView.
 */
package de.belrovel.bestbrokers.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import de.belrovel.bestbrokers.BestBrokersApplication;
import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.adapters.HelpAdapter;
import de.belrovel.bestbrokers.backend.YoutubeBackend;
import de.belrovel.bestbrokers.backend.models.Video;
import de.belrovel.bestbrokers.backend.models.YoutubePlaylistResponse;
import de.belrovel.bestbrokers.views.VideoView;
import de.belrovel.global.fragments.ContainedFragment;

import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class HelpFragment extends ContainedFragment {

    private ListView helpListView;

    private YoutubeBackend.Youtube youtube = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        helpListView = (ListView) inflater.inflate(R.layout.fragment_help, parent, false);

        // The network call and the JSON read run off the main thread. The adapter is set in
        // onPostExecute, on the UI thread. The task reads from the activity taken here, as the
        // fragment may be detached before the task ends.
        final Context context = getNetworkActivity();
        new AsyncTask<Void, Void, List<HelpItem>>() {

            @Override
            protected List<HelpItem> doInBackground(Void... params) {
                // The field is assigned on the background thread.
                youtube = YoutubeBackend.getInstance(context).getClient();

                List<HelpItem> helpItems = new LinkedList<>();

                try {
                    YoutubePlaylistResponse playlistItems = youtube.getPlaylistItems("contentDetails", context.getString(R.string.help_youtube_playlist_id), 50);


                    for (YoutubePlaylistResponse.YoutubePlaylistItem item : playlistItems.items) {
                        Video video = item.getVideo();
                        HelpItem helpItem = new HelpItem();
                        helpItem.setVideo(video);
                        // Playlist items whose getVideo returns null are dropped, so every video
                        // entry in the list carries a Video.
                        if (video != null)
                            helpItems.add(helpItem);
                    }
                } catch (RuntimeException ex) {
                    // A RuntimeException from the request or the loop keeps the videos added so
                    // far and moves on to the FAQ. Errors from the Crashlytics call are swallowed
                    // so reporting cannot stop the task.
                    try {
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    } catch (Exception ignore) {
                    }
                }

                Gson gson = new Gson();

                // Gson fills HelpItem's title, content and video fields by name from each element
                // of the JSON array. A key that is absent leaves its field null.
                HelpItem[] faq = gson.fromJson(new InputStreamReader(context.getResources().openRawResource(R.raw.faq)), HelpItem[].class);

                // The FAQ entries are appended after the videos, so videos always come first in
                // the list.
                helpItems.addAll(Arrays.asList(faq));

                return helpItems;
            }

            @Override
            protected void onPostExecute(List<HelpItem> items) {
                ListAdapter adapter = new HelpAdapter(items, videoClickedListener);
                helpListView.setAdapter(adapter);
            }
        }.execute();


        return helpListView;
    }

    private View.OnClickListener videoClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Analytics may be null. Then logging is skipped and the video still starts.
            FirebaseAnalytics mFirebaseAnalytics = ((BestBrokersApplication) getLifecycleActivity().getApplication()).getFirebaseAnalytics();

            if (mFirebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "VIDEO");
                // The listener assumes the clicked view is a VideoView holding a Video. The cast
                // fails for any other view.
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "VIDEOID " + ((VideoView) v).getVideo().getTitle());
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle);
            }

            ((VideoView) v).startVideo();
        }
    };


    /**
     * Each instance is either a playlist entry, which has only video set, or an FAQ entry, which
     * gets title and content from the JSON. HelpAdapter receives both kinds in one list.
     */
    public class HelpItem {
        String title = null;
        String content = null;
        Video video = null;


        public Video getVideo() {
            return video;
        }

        public void setVideo(Video video) {
            this.video = video;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
