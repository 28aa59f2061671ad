/*
 * Central access point for the app's REST server: a lazily created singleton builds a Retrofit
 * client whose interceptor adds the stored credentials, language, device type and version headers
 * to every request. Credentials live in the "login" SharedPreferences and are written by
 * createUser; loggedIn and the interceptor read them on each call. The instance registers itself
 * on the shared Otto bus, caches the latest Response<User> it receives and produces it for new
 * subscribers. It also turns message pushes and thread lists into refetches and badge counts. It
 * holds shared number and date formats and a Gson date converter that reads server timestamps in
 * CET.
 */
package de.belrovel.bestbrokers.backend;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.squareup.otto.Bus;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.backend.models.AffiliateResponse;
import de.belrovel.bestbrokers.backend.models.Message;
import de.belrovel.bestbrokers.backend.models.MessageThread;
import de.belrovel.bestbrokers.backend.models.Order;
import de.belrovel.bestbrokers.backend.models.OrderLog;
import de.belrovel.bestbrokers.backend.models.PriceAlarm;
import de.belrovel.bestbrokers.backend.models.Stock;
import de.belrovel.bestbrokers.backend.models.StockSeries;
import de.belrovel.bestbrokers.backend.models.ToplistGroup;
import de.belrovel.bestbrokers.backend.models.User;
import de.belrovel.bestbrokers.backend.models.UserSeries;
import de.belrovel.bestbrokers.events.BadgeEvent;
import de.belrovel.bestbrokers.events.MarketClosedEvent;
import de.belrovel.bestbrokers.events.MessagePush;
import de.belrovel.bestbrokers.views.BestBrokersFormat;
import de.belrovel.global.backend.ManagedCallback;
import de.belrovel.global.backend.MessageThreadCallback;
import de.belrovel.global.backend.OttoCallback;
import de.belrovel.global.backend.Response;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.GsonConverter;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.mime.TypedFile;

public class Backend {

    /**
     * Scale factors; EURO_FACTOR is CENT_FACTOR squared, 100 * 100 = 10000.
     */
    public static final double CENT_FACTOR = 100d;
    public static final double EURO_FACTOR = CENT_FACTOR * 100;
    /**
     * Single Otto bus shared by the whole app; the Backend registers itself on it in its
     * constructor, so its subscribers and producer are live once the instance exists.
     */
    public static final Bus bus = new Bus();
    /**
     * change (= deviation){0,+,-} percent
     */
    public static final DecimalFormat PERCENT_FORMAT = new DecimalFormat("+ #0.00;- #0.00");
    public static final BestBrokersFormat PRICE_FORMAT = new BestBrokersFormat();
    public static final BestBrokersFormat PRICE_FORMAT_ET = new BestBrokersFormat(false);
    /**
     * absolute shortened: XXX XXX XXX
     */
    public static final DecimalFormat PRICE_FORMAT_SHORT = new DecimalFormat("#,###,##0");
    /**
     * absolute
     */
    public static final BestBrokersFormat ABSOLUTE_FORMAT = new BestBrokersFormat();
    /**
     * The first four date formats use the device's default locale for month names; the two short
     * ones below are fixed to German.
     */
    public static final DateFormat DATE_TIME_FORMAT = new SimpleDateFormat("d. MMMM yyyy, HH:mm:ss");
    public static final DateFormat DATE_TIME_FORMAT_SHORT = new SimpleDateFormat("dd. MM yy, HH:mm:ss");
    public static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("d. MMMM yyyy");
    public static final DateFormat SHORT_TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.GERMANY);
    public static final DateFormat SHORT_DATE_FORMAT = new SimpleDateFormat("dd.MM", Locale.GERMANY);
    /**
     * Lazily created singleton; it stays null until getInstance is first called with a non-null
     * Context, and the static helpers getMyID and cachedUser read through it.
     */
    private static Backend _INSTANCE = null;
    /**
     * Filled from the api_endpoint string resource; used both as the Retrofit endpoint and as the
     * prefix of the avatar URLs.
     */
    private String baseURL = "";
    private BestBrokers client;
    private SharedPreferences userPrefs;
    private SharedPreferences otherPrefs;
    /**
     * Last Response<User> seen on the bus or from createUser; it is null until then, and
     * produceCachedUser hands out that null meanwhile.
     */
    private Response<User> cachedUser = null;
    private String TAG = "BACKEND";
    /**
     * Sent as the Accept-Language header; it is only ever "de" or "en".
     */
    private String locale = "en";

    /**
     * Initialize the Backend, create Retrofit client and setup some static stuff
     *
     * @param context a Context of the App
     */
    private Backend(Context context) {
        // Registering in the constructor makes this object's @Subscribe and @Produce methods live
        // as soon as the singleton exists.
        bus.register(this);
        // Two private preference files: "login" holds the credentials, and "other" holds flags
        // such as the rating-dialog marker.
        userPrefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        otherPrefs = context.getSharedPreferences("other", Context.MODE_PRIVATE);


        // Any device language other than German, French for example, keeps the default "en".
        if ("de".equalsIgnoreCase(Locale.getDefault().getLanguage()))
            this.locale = "de";


        // Dates are decoded by the DateConverter registered for Date.class, which reads the same
        // pattern in CET and returns null instead of failing on a malformed value.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .registerTypeAdapter(Date.class, new DateConverter())
                .create();
        baseURL = context.getString(R.string.api_endpoint);
        // Retrofit 1 client; every call on the resulting interface runs asynchronously and reports
        // through its callback argument.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(baseURL)
                .setConverter(new GsonConverter(gson))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // This check runs for each request, so credentials saved by createUser are
                        // sent from the next request on without rebuilding the client; requests
                        // before login carry only the other headers.
                        if (loggedIn()) {
                            request.addHeader("userid", getUserID());
                            request.addHeader("userpass", getUserPass());
                        }
                        request.addHeader("Accept-Language", locale);
                        request.addHeader("deviceType", "android");
                        request.addHeader("version", Integer.toString(75));
                    }
                })
                .build();
        // Every interface method shares this adapter, so the headers and the date handling set up
        // above apply to all calls.
        client = restAdapter.create(BestBrokers.class);
    }

    /**
     * Create a new instance of Backend or return the existing one
     *
     * @param context Send any Context from the App
     * @return The fully configured Backend instance
     */
    public static Backend getInstance(Context context) {
        // The first call with a non-null Context creates the instance; later calls ignore their
        // Context, and a null Context before creation returns null.
        if (_INSTANCE == null && context != null) {
            _INSTANCE = new Backend(context);
        }
        return _INSTANCE;
    }

    /**
     * Bus subscriber for user responses: it keeps the latest one for produceCachedUser and
     * cachedUser, then announces the market state from the user's open flag and next opening date.
     * The response's data must be non-null, or the getData() calls throw a NullPointerException.
     */
    @Subscribe
    public void userLoaded(Response<User> user) {
        cachedUser = user;
        bus.post(new MarketClosedEvent(user.getData().isOpen(), user.getData().getNext_open_date()));
    }

    /**
     * A message push triggers a refetch of all message threads; the result goes to a
     * MessageThreadCallback whose failure hook here returns false.
     */
    @Subscribe
    public void got(MessagePush push) {
        client.getMessageThreads(new MessageThreadCallback() {
            @Override
            protected boolean handleFailure(RetrofitError e) {
                return false;
            }
        });
    }

    /**
     * Sums unread messages across threads and posts the total as a badge count; a thread not
     * flagged unread is skipped even if its count is non-zero. Example: threads with 2 and 5
     * unread plus one read thread give BadgeEvent(7, -1), and an empty list gives a count of 0.
     */
    @Subscribe
    public void got(ArrayList<MessageThread> threads) {
        int count = 0;
        for (MessageThread currentThread : threads) {
            if (currentThread.unread()) {
                count += currentThread.unreadCount();
            }
        }
        bus.post(new BadgeEvent(count, -1));
    }

    /**
     * Otto calls this for each new subscriber to Response<User>, so a late subscriber gets the
     * cached user at once; before any user is loaded it returns null.
     */
    @Produce
    public Response<User> produceCachedUser() {
        return cachedUser;
    }

    /**
     * Function for convenience, to get the current user ID. Use the bus instead if possible!
     *
     * @return the current userID
     */
    public static String getMyID() {
        // Returning null when the singleton does not exist yet also guards cachedUser, which reads
        // the instance without checking it.
        if (_INSTANCE == null) {
            return null;
        }
        User user = cachedUser();
        if (user == null) {
            return null;
        }
        return user.getID();
    }

    /**
     * Loads the keystore bundled as a raw resource. Load and read errors are reported to
     * Crashlytics and the KeyStore object is still returned; only a KeyStoreException from
     * creating it propagates. The stream is closed in finally, and a close error is ignored.
     */
    KeyStore readKeyStore(Context context) throws KeyStoreException {
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        InputStream in = null;
        try {
            // Load the bundled keystore with an empty password
            in = context.getResources().openRawResource(R.raw.keystore);
            ks.load(in, new char[0]);

        } catch (FileNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (NoSuchAlgorithmException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (CertificateException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return ks;
    }

    /**
     * Get the pre-configured Retrofit client for BestBroker
     *
     * @return The Retrofit client
     */
    public BestBrokers getClient() {
        return client;
    }

    /**
     * Get the stored user ID
     *
     * @return the user Id
     */
    private String getUserID() {
        // Null when nobody has logged in; the interceptor only calls this after loggedIn is true.
        return userPrefs.getString("userid", null);
    }

    /**
     * Get the stored user password
     *
     * @return the user password
     */
    private String getUserPass() {
        return userPrefs.getString("userpass", null);
    }

    /**
     * False until setRateDiagShown stores the flag; both methods use the key "rateDiagShown".
     */
    public boolean rateDialogShown() {
        return otherPrefs.getBoolean("rateDiagShown", false);
    }

    public void setRateDiagShown() {
        // commit writes synchronously, so the flag is on disk before this returns.
        otherPrefs.edit().putBoolean("rateDiagShown", true).commit();
    }

    /**
     * Save both the user ID and the user password for further requests
     *
     * @param userID   the user id
     * @param password the user password
     */
    private void saveCredentials(String userID, String password) {
        // Both values go into one edit and are committed together; loggedIn checks only for
        // "userid".
        userPrefs.edit().putString("userid", userID).putString("userpass", password).commit();
    }

    /**
     * Check if the user is logged in
     *
     * @return if the user is logged in, i.e. user credentials are available
     */
    public boolean loggedIn() {
        // Only the presence of the "userid" key counts; the password is not checked.
        return userPrefs.contains("userid");
    }

    /**
     * Create a user (aka. "Login"). The user name is sent as "none".
     *
     * @param googleToken the value sent as Google token
     * @param cb         the callback to be invoked with the related input
     */
    public void createUser(String googleToken, final ManagedCallback<User> cb) {
        // When credentials already exist, the call returns without contacting the server and
        // without invoking cb.
        if (loggedIn()) {
            return;
        }
        client.createUser("none", googleToken, new Callback<Response<User>>() {
            @Override
            public void success(Response<User> userResponse, retrofit.client.Response response) {
                // Credentials are stored before cb runs, so requests made from inside cb.success
                // already carry them. cachedUser is updated only after cb returns, so cachedUser()
                // inside the callback still gives the earlier value.
                saveCredentials(userResponse.getData().getID(), userResponse.getData().getPassword());
                cb.success(userResponse, response);
                cachedUser = userResponse;
            }

            @Override
            public void failure(RetrofitError error) {
                cb.failure(error);
            }
        });

    }

    /**
     * Builds the avatar URL from the stored user ID
     *
     * @return the URL for user's avatar
     */
    public String getMyAvatarURL() {
        // Joins the endpoint, "users/", the stored ID and "/avatar"; with stored ID "42" the
        // result is the endpoint followed by "users/42/avatar". Before login the ID part reads
        // "null".
        return baseURL + "users/" + getUserID() + "/avatar";
    }

    /**
     * Builds the avatar URL for the given user
     *
     * @param user the user we need the avatar for
     * @return the URL for user's avatar
     */
    public String getAvatarURL(User user) {
        // Same pattern as getMyAvatarURL, but for any user; user must be non-null.
        return baseURL + "users/" + user.getID() + "/avatar";
    }

    /**
     * Returns the data of the cached response, or null if none is cached; getInstance must have
     * created the singleton first.
     */
    public static User cachedUser() {
        if (_INSTANCE.cachedUser == null) {
            return null;
        }
        return _INSTANCE.cachedUser.getData();
    }

    public String getLocale() {
        return locale;
    }

    /**
     * The Interface for BestBrokers Backend
     */
    public interface BestBrokers {
        @POST("/users")
        @FormUrlEncoded
        void createUser(@Field("userName") String name, @Field("googleTokenV3") String googleToken, Callback<Response<User>> callback);

        @GET("/users/me")
        void getMe(OttoCallback<User> callback);

        @FormUrlEncoded
        @PUT("/users/me")
        void editUser(@Field("userName") String name, ManagedCallback<Void> callback);

        /**
         * Uploads the image as a multipart part named avatar; the raw ManagedCallback carries no
         * result type.
         */
        @Multipart
        @POST("/users/me/avatar")
        void createAvatar(@Part("avatar") TypedFile image, ManagedCallback callback);

        @GET("/users/{id}")
        void getUser(@Path("id") String id, final ManagedCallback<User> callback);

        @GET("/stocks/all/{type}")
        void getStocks(@Path("type") String type, final ManagedCallback<List<Stock.StockListItem>> callback);

        @GET("/top/{range}")
        void getToplist(@Path("range") String range, final ManagedCallback<ToplistGroup> callback);

        /**
         * The two getStock overloads send the same request and differ only in the callback: a
         * ManagedCallback, or a plain Retrofit Callback that receives the whole Response wrapper.
         */
        @GET("/stocks/{ISIN}")
        void getStock(@Path("ISIN") String isin, ManagedCallback<Stock> callback);

        @GET("/stocks/{ISIN}")
        void getStock(@Path("ISIN") String isin, Callback<Response<Stock>> callback);


        @POST("/messages/user")
        @FormUrlEncoded
        void sendMessage(@Field("userID") String id, @Field("content") String text, final ManagedCallback<Message> callback);

        @GET("/users/{id}/messages/{lastID}")
        void getMessages(@Path("id") String id, @Path("lastID") String lastID, final ManagedCallback<List<Message>> callback);

        @GET("/users/{id}/messages/new/{lastID}")
        void getNewMessages(@Path("id") String id, @Path("lastID") String lastID, final ManagedCallback<List<Message>> callback);

        @GET("/users/me/threads")
        void getMessageThreads(final MessageThreadCallback callback);

        /**
         * The count and both limits go as whole numbers, and allow_partly is sent as the text
         * "true" or "false".
         */
        @POST("/orders")
        @FormUrlEncoded
        void createOrder(@Field("action") String order_type,
                         @Field("isin") String isin,
                         @Field("count") long count,
                         @Field("lower_limit") long lower_limit,
                         @Field("upper_limit") long upper_limit,
                         @Field("allow_partly") boolean allow_partly,
                         ManagedCallback<Order> callback);

        @FormUrlEncoded
        @POST("/users/me/device/register")
        void registerPush(@Field("token") String push_token, @Field("iOS") String value, ManagedCallback callBack);

        @DELETE("/orders/{id}")
        void deleteOrder(@Path("id") String id, ManagedCallback<Void> callback);

        @GET("/stocks/{isin}/chart/{range}")
        void getStockChart(@Path("isin") String isin, @Path("range") String range, ManagedCallback<StockSeries.SeriesList> callback);

        @GET("/users/{id}/chart/{range}")
        void getUserChart(@Path("id") String id, @Path("range") String range, ManagedCallback<UserSeries.SeriesList> callback);


        @GET("/users/{id}/logs/{range}")
        void getUserLogs(@Path("id") String id, @Path("range") String range, final ManagedCallback<List<OrderLog>> callback);

        @GET("/users/me/logs/{isin}/{range}")
        void getUserLogsForStock(@Path("isin") String isin, @Path("range") String range, final ManagedCallback<List<OrderLog>> callback);

        @GET("/stocks/search/{term}")
        void searchStocks(@Path("term") String query, ManagedCallback<List<Stock.StockListItem>> callback);

        @GET("/users/search/{term}")
        void searchUsers(@Path("term") String query, ManagedCallback<List<User>> callback);

        @GET("/users/me/friends")
        void getContacts(ManagedCallback<List<User>> callback);

        /**
         * Both this call and getIsContact decode the response data as a Boolean.
         */
        @GET("/users/me/watches/{isin}")
        void getMeWatchesStock(@Path("isin") String isin, ManagedCallback<Boolean> callback);

        @POST("/users/me/watch/{isin}")
        void watchStock(@Path("isin") String isin, ManagedCallback callback);

        @DELETE("/users/me/watch/{isin}")
        void unwatchStock(@Path("isin") String isin, ManagedCallback callback);

        @FormUrlEncoded
        @POST("/users/me/buy/money")
        void buyMoney(@Field("amount") String amount, @Field("googleReceipt") String resultJson, @Field("googleProductID") String productID, Callback<Response<User>> callback);

        /**
         * Posts to the same path as buyMoney but sends its second argument as the is_no_iap field
         * instead of a store receipt and product ID.
         */
        @FormUrlEncoded
        @POST("/users/me/buy/money")
        void buyMoneyFree(@Field("amount") String amount, @Field("is_no_iap") String resultJson, Callback<Response<User>> callback);

        @FormUrlEncoded
        @POST("/users/me/buy/ads")
        void removeAds(@Field("googleReceipt") String resultJson, @Field("googleProductID") String productID, Callback<Response<User>> callback);

        @FormUrlEncoded
        @POST("/users/me/buy/reset")
        void buyReset(@Field("googleReceipt") String resultJson, @Field("googleProductID") String productID, Callback<Response<User>> callback);

        /**
         * An alarm is deleted with DELETE and reactivated with PUT on the same path; reactivation
         * returns a PriceAlarm.
         */
        @DELETE("/stocks/alerts/{id}")
        void deletePriceAlarm(@Path("id") String id, ManagedCallback<Void> callback);

        @PUT("/stocks/alerts/{id}")
        void reactivatePriceAlarm(@Path("id") String id, ManagedCallback<PriceAlarm> callback);

        @FormUrlEncoded
        @POST("/stocks/{isin}/alerts")
        void createPriceAlarm(@Path("isin") String isin, @Field("price") long price, ManagedCallback<PriceAlarm> callback);

        @GET("/stocks/{isin}/alerts")
        void getPriceAlarms(@Path("isin") String isin, ManagedCallback<List<PriceAlarm>> callback);

        @DELETE("/users/me/device/badge")
        void deleteBadge(ManagedCallback<Void> callback);

        @FormUrlEncoded
        @POST("/users/me/appInfo")
        void appInfo(@Field("appInfo") String installerPackage, ManagedCallback<Void> callback);

        @DELETE("/users/me/friends/{id}")
        void deleteContact(@Path("id") String userID, ManagedCallback callback);

        /**
         * Both addContact overloads post to the same path; this one adds a form-encoded
         * bidirectional field, and the other sends no body fields.
         */
        @FormUrlEncoded
        @POST("/users/me/friends/add/{id}")
        void addContact(@Path("id") String userID, @Field("bidirectional") String bidirectional, ManagedCallback callback);

        @POST("/users/me/friends/add/{id}")
        void addContact(@Path("id") String userID, ManagedCallback callback);

        @GET("/users/me/friends/contains/{id}")
        void getIsContact(@Path("id") String userID, final ManagedCallback<Boolean> cb);

        @POST("/users/me/seenRatingDialog")
        void postRatingDialogSeen(ManagedCallback<Void> callback);

        @GET("/affiliate")
        void getAffiliate(ManagedCallback<AffiliateResponse> callback);
    }

    /**
     * Gson deserializer used for every Date field in server responses.
     */
    private static final class DateConverter implements
            JsonDeserializer<Date> {
        /**
         * A single formatter shared by all deserialize calls; the constructor pins it to CET, so
         * server times are read in that zone.
         */
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        public DateConverter() {
            super();
            format.setTimeZone(TimeZone.getTimeZone("CET"));
        }

        @Override
        public Date deserialize(JsonElement json, Type typeOfT,
                                JsonDeserializationContext context) throws JsonParseException {
            String value = json.getAsString();
            Date result;
            // SimpleDateFormat keeps mutable internal state and is not thread-safe, so parses on
            // the shared instance are serialized here.
            synchronized (format) {
                try {
                    result = format.parse(value);
                } catch (ParseException e) {
                    // A malformed value yields a null Date instead of failing the whole response.
                    return null;
                }
            }
            return result;
        }
    }
}
