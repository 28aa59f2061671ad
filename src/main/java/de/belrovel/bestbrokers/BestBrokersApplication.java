/*
 * Sets up process-wide services when the app starts and offers static helpers that screens call
 * without an instance. onCreate starts analytics, deep-link, ad and messaging libraries and
 * creates the notification channel. It then waits asynchronously for the messaging token. When the
 * token arrives, onCreate sends it to the backend, stores the connectivity manager and requests
 * the current user. isConnected shares that static manager, so it reports a connection until the
 * token callback has run.
 */
package de.belrovel.bestbrokers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.otto.Subscribe;

import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.models.User;
import de.belrovel.global.backend.ManagedCallback;
import de.belrovel.global.backend.OttoCallback;
import de.belrovel.global.backend.Response;

import io.branch.referral.Branch;
import io.branch.referral.BranchShortLinkBuilder;

import retrofit.RetrofitError;

public class BestBrokersApplication extends MultiDexApplication {
    /**
     * Stays null until onCreate runs; the synchronized getter returns whatever is set, and
     * setAnalyticsUserId skips the call while it is null.
     */
    private FirebaseAnalytics mFirebaseAnalytics = null;
    /**
     * Used as the channel ID when createNotificationChannel registers the channel.
     */
    public static final String NOTIFICATION_CHANNEL_NAME = "BB_NOTIFICATIONS";
    public static final String SENT_TOKEN_TO_SERVER = "SENT_TOKEN_TO_SERVER";
    public static final String REGISTRATION_COMPLETE = "REGISTRATION_COMPLETE";

    /**
     * Static so isConnected works without an instance; it is assigned only inside the token
     * success listener in onCreate, so it stays null if token retrieval never succeeds.
     */
    private static ConnectivityManager manager;

    public boolean isDebug() {
        // Reads the debuggable flag of the installed application info, a bit test on the flags
        // word.
        return (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel's visible name is the app name, and IMPORTANCE_HIGH lets its
            // notifications make sound and pop up.
            CharSequence name = getString(R.string.app_name);
            String description = getString(R.string.notification_channel_description);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_NAME, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * A null token returns before any network call. The second argument is passed as the string
     * "false". The callback gets no context; its failure handler returns true and its success
     * handler does nothing, so the user sees no result either way.
     */
    @Subscribe
    public static void sendRegistrationToServer(final Context c, String token) {
        if (token == null) {
            return;
        }
        Log.d("BB_TOKEN", "token received");

        Backend.getInstance(c)
               .getClient()
                .registerPush(token, "false",new ManagedCallback<Void>(null){
                    @Override
                    protected boolean handleFailure(RetrofitError e) {
                        return true;
                    }
                    @Override
                    protected void handleSuccess(Response<Void> response, retrofit.client.Response retrofitResponse) {

                    }
                });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Branch.enableLogging();
        Branch.getAutoInstance(this);
        FirebaseApp.initializeApp(this);
        MobileAds.initialize(this);
        createNotificationChannel();
        // Everything in this listener runs only after the token is delivered; if retrieval fails,
        // no push registration, no connectivity manager and no user fetch happen.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
            sendRegistrationToServer(this, token);
            manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Fetches the current user with an OttoCallback that gets no context; its failure
            // handler returns true.
            Backend.getInstance(this)
                    .getClient()
                    .getMe(new OttoCallback<User>(null) {
                        @Override
                        protected boolean handleFailure(RetrofitError e) {
                            return true;
                        }
                    });
        });
    }

    public synchronized FirebaseAnalytics getFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }

    public synchronized void setAnalyticsUserId(String userId) {
        // Ignores a null ID and any call made before onCreate has created the analytics instance.
        if (userId != null && mFirebaseAnalytics != null)
            mFirebaseAnalytics.setUserId(userId);
    }

    /**
     * Example: before manager is set this returns true; once set, no active network gives false,
     * and a connecting network already counts as connected.
     */
    public static boolean isConnected() {
        boolean isConnected = true;
        if(manager != null) {
            NetworkInfo net = manager.getActiveNetworkInfo();
            return net != null && net.isConnectedOrConnecting();
        }
        return isConnected;
    }

    /**
     * getShortUrl is called while the text is built, so the Branch link with the user's ID and
     * name is ready before the plain-text send intent starts; share_text takes the URL as its
     * format argument.
     */
    public static void share(Context c, User user) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, c.getString(R.string.share_text, new BranchShortLinkBuilder(c)
                .addParameters("userID", user.getID())
                .addParameters("userName", user.getName())
                .getShortUrl()));
        intent.setType("text/plain");
        c.startActivity(intent);
    }
}
