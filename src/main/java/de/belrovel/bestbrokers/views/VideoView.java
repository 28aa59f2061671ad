/*
 * Shows one YouTube video as a thumbnail with a title, sized to 16:9, and opens it when tapped.
 * setVideo stores the Video and calls updateViews, which draws it at once when it has a title.
 * Otherwise loadVideoDetails takes the Video from the cache or fetches it in a background task,
 * then calls updateViews again. The video field is shared by these steps and the click handler, so
 * a failed fetch sets it to null, leaves nothing drawn and makes a tap show an error toast.
 */
package de.belrovel.bestbrokers.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.YoutubeBackend;
import de.belrovel.bestbrokers.backend.models.User;
import de.belrovel.bestbrokers.backend.models.Video;
import de.belrovel.bestbrokers.backend.models.YoutubeVideoResponse;

public class VideoView extends RelativeLayout {
    @BindView(R.id.iv_thumbnail)
    ImageView iv_thumbnail;
    @BindView(R.id.tv_title)
    TextView tv_title;

    private Video video;

    public VideoView(Context context) {
        super(context);
        init();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_video, this, true);
        ButterKnife.bind(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startVideo();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is derived from the given width alone: a width of 1600 px gives an exact
        // height of 900.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // keep a 16:9 aspect ratio
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (width * 9.0 / 16.0), MeasureSpec.EXACTLY));
    }

    private void loadVideoDetails() {
        // The cache is keyed by YouTube id, so a hit skips the network and redraws at once.
        Video cached = YoutubeBackend.getVideoFromCache(video.getYoutubeID());
        if (cached == null) {
            // The context is read here on the calling thread, so the background step does not need
            // to call getContext.
            final Context ctx = getContext();
            new AsyncTask<Void, Void, Video>() {
                @Override
                protected void onPreExecute() {
                    // The title stays hidden while loading, which makes updateViews fade it in
                    // once the result arrives.
                    tv_title.setVisibility(View.GONE);
                }

                @Override
                protected Video doInBackground(Void... params) {
                    YoutubeBackend.Youtube youtube = YoutubeBackend.getInstance(ctx).getClient();
                    Backend.cachedUser();
                    User user = null;
                    Backend backend = Backend.getInstance(ctx);
                    String hl;
                    // The language falls back to en_US when there is no backend, no locale or a
                    // locale of en. Any other locale string is passed on unchanged.
                    if (backend == null || backend.getLocale() == null || backend.getLocale().equals("en")) {
                        hl = "en_US";
                    } else
                        hl = backend.getLocale();
                    try {
                        // Only the first response item is read. An empty item list or a missing
                        // snippet throws a RuntimeException, which the catch below handles.
                        YoutubeVideoResponse vr = youtube.getVideoDetail("snippet", video.getYoutubeID(), 1, hl);
                        Video v = new Video(video.getYoutubeID(),
                                vr.getItems().get(0).snippet.localized.title,
                                vr.getItems().get(0).snippet.getThumbURL(), hl);
                        // The new Video carries the language used, and startVideo later appends it
                        // to the web link.
                        YoutubeBackend.addVideoToCache(v);
                        return v;
                    } catch (RuntimeException e) {
                        try {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        } catch (Exception se) {
                            // crash reporting unavailable
                        }
                        // A null result clears the video field in onPostExecute, so updateViews
                        // then draws nothing.
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(Video result) {
                    video = result;
                    updateViews();
                }
            }.execute();

        } else {
            video = cached;
            updateViews();
        }
    }

    public void setVideo(Video video) {
        this.video = video;
        updateViews();
    }


    private void updateViews() {
        if (this.video == null) {
            return;
        }
        // A null title sends the Video through loadVideoDetails instead of drawing it.
        if (video.getTitle() == null) {
            loadVideoDetails();
        } else {
            // A null or empty thumbnail URL leaves the image view as it was.
            if (this.video.getThumbnailURL() != null && !"".equals(video.getThumbnailURL()))
                Picasso.with(getContext()).load(this.video.getThumbnailURL()).into(iv_thumbnail);
            tv_title.setText(this.video.getTitle());
            // The fade-in runs only when the title was hidden, so redrawing a title that is
            // already shown does not flash it.
            if (tv_title.getVisibility() != View.VISIBLE) {
                tv_title.setAlpha(0);
                tv_title.setVisibility(View.VISIBLE);
                tv_title.animate().alphaBy(1).setDuration(200).start();

            }
        }
    }

    public Video getVideo() {
        return video;
    }

    public void startVideo() {
        if (video == null) {
            Toast.makeText(getContext(), "Error Starting Video.", Toast.LENGTH_LONG).show();
            return;
        }
        // The app link is tried first. If no activity handles it, the browser link with the stored
        // language is opened instead.
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + video.getYoutubeID()));
        Intent webIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.youtube.com/watch?v=" + video.getYoutubeID() + "&hl=" + video.getHl()));

        try {
            getContext().startActivity(appIntent);
        } catch (ActivityNotFoundException ex) {
            getContext().startActivity(webIntent);
        }
    }
}
