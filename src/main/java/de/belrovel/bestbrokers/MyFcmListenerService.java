/*
 * Turns Firebase push messages into system notifications, choosing a path by the payload's "type"
 * field: "msg", "ORDER", "STOCK" or anything else. Event-bus posts go through the Handler made in
 * onCreate, so subscribers get them on the thread that created the service rather than on the
 * messaging callback's thread. Chat and order pushes still post their bus event but show no
 * notification when the matching screen is already visible. Stock pushes wait for a backend lookup
 * before notifying. The other notifications go through sendNotification, which falls back to a
 * splash-screen intent when no intent was built.
 */
package de.belrovel.bestbrokers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.belrovel.bestbrokers.activities.IntentFactory;
import de.belrovel.bestbrokers.activities.MessageActivity;
import de.belrovel.bestbrokers.activities.SplashScreenActivity;
import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.models.Stock;
import de.belrovel.bestbrokers.backend.models.User;
import de.belrovel.bestbrokers.events.MessagePush;
import de.belrovel.bestbrokers.events.OrderPush;
import de.belrovel.bestbrokers.fragments.DepotFragment;
import de.belrovel.global.backend.OttoCallback;
import de.belrovel.global.backend.Response;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;

public class MyFcmListenerService extends FirebaseMessagingService
{

    private static final String TAG = "MyFcmListenerService";

    /**
     * The order branch keeps ID_ORDER, so each new order push replaces the previous order
     * notification.
     */
    private static final int ID_ORDER = 1;
    /**
     * Every stock notification shares this id, so a newer stock push replaces the older one.
     */
    private static final int ID_STOCK = 2;

    /**
     * The request code for each PendingIntent is taken and then incremented, so pending intents
     * built in this process never share a code. It is static, so the count carries over across
     * service instances.
     */
    private static int requestNr = 1000;

    /**
     * Notification ids for chat senders with non-numeric IDs and for unknown types. Each use
     * increments it (100, 101, …), so these notifications never replace each other.
     */
    private static int nextFallbackId = 100;

    private Handler handler;

    @Override
    public void onCreate()
    {
        // The no-argument Handler binds to the looper of the current thread, which is the main
        // thread in a service's onCreate.
        handler = new Handler();
        super.onCreate();
    }

    @Override
    public void onNewToken(String token)
    {
        super.onNewToken(token);
        // The refreshed token has to be registered again, or the backend keeps pushing to the old
        // one.
        BestBrokersApplication.sendRegistrationToServer(this, token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        Log.d("BB_PUSH", "onMessageReceived");
        message.getFrom();
        final Map<String, String> data = message.getData();

        // A null intent makes sendNotification build the default splash-screen intent. Only the
        // ORDER branch keeps the initial ID_ORDER, because the other branches overwrite id or
        // return.
        PendingIntent pendingIntent = null;
        int id = ID_ORDER;
        if ("msg".equalsIgnoreCase(data.get("type")))
        {
            final String finalData = data.get("data");
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Backend.bus.post(new MessagePush(finalData));
                }
            });
            // The bus event above is posted either way, so an open chat can refresh. The
            // notification is skipped only when that chat is the one in front.
            if (MessageActivity.isRunning && finalData != null && finalData.equals(MessageActivity.currentUserID))
            {
                return;
            }

            // This User carries only the sender ID from "data", which is enough for
            // MessageActivity to open that conversation.
            User user = new User();
            user.setID(data.get("data"));
            Intent notificationIntent = IntentFactory.createMessageIntent(this, user);
            notificationIntent.putExtra("clear_pushes", true);
            pendingIntent = PendingIntent.getActivity(this, requestNr++, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
            try
            {
                // A numeric sender ID becomes the notification id, giving one notification per
                // conversation. For example, data "42" gives id 42, and the next message from 42
                // replaces it. Data such as "abc" takes the next fallback id.
                id = Integer.parseInt(data.get("data"));
            } catch (NumberFormatException e)
            {
                id = nextFallbackId++;
            }
        } else if ("ORDER".equalsIgnoreCase(data.get("type")))
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Backend.bus.post(new OrderPush());
                }
            });
            // Fetches the current user again through OttoCallback. handleFailure returns true for
            // every error.
            Backend.getInstance(this).getClient().getMe(new OttoCallback<User>(null)
            {
                @Override
                protected boolean handleFailure(RetrofitError error)
                {
                    return true;
                }
            });
            // The bus event and the user refresh have already run, so only the notification is
            // skipped while the depot screen shows.
            if (DepotFragment.isShowing)
            {
                return;
            }
        } else if ("STOCK".equalsIgnoreCase(data.get("type")))
        {
            // The notification is sent only from success, once the stock named by "data" has been
            // fetched. On failure nothing is shown, and the return below skips the shared
            // sendNotification call.
            Backend.getInstance(this).getClient().getStock(data.get("data"), new Callback<Response<Stock>>()
            {
                @Override
                public void success(Response<Stock> stockResponse, retrofit.client.Response response)
                {
                    Intent notificationIntent = IntentFactory.createStockDetailIntent(MyFcmListenerService.this, stockResponse.getData());
                    PendingIntent pendingIntent = PendingIntent.getActivity(MyFcmListenerService.this, requestNr++, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
                    sendNotification(data.get("title"), data.get("message"), pendingIntent, ID_STOCK);
                }

                @Override
                public void failure(RetrofitError error)
                {
                }
            });
            return;
        } else
        {
            // An unknown type gets a fresh fallback id and a null intent, so it opens the splash
            // screen.
            id = nextFallbackId++;
        }
        sendNotification(data.get("title"), data.get("message"), pendingIntent, id);
    }

    /**
     * uid is the notification id: posting again with an id that is already showing replaces that
     * notification instead of adding one.
     */
    private void sendNotification(String title, String body, PendingIntent pendingIntent, int uid)
    {
        Log.d("BB_PUSH", "sendNotification");
        if (pendingIntent == null)
        {
            Intent notificationIntent = new Intent(this, SplashScreenActivity.class);
            notificationIntent.putExtra("clear_pushes", true);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // A request code of its own, like the intents built in onMessageReceived, so each
            // notification keeps a one-shot intent that tapping another does not cancel.
            pendingIntent = PendingIntent.getActivity(this, requestNr++, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, BestBrokersApplication.NOTIFICATION_CHANNEL_NAME)
                .setSmallIcon(R.drawable.statusbar)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);

        // The accent colour is set only on Lollipop and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            notificationBuilder.setColor(getResources().getColor(android.R.color.transparent));
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(uid, notificationBuilder.build());
    }
}
