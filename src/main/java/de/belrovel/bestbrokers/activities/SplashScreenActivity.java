/*
 * Runs app startup: it waits for a Branch referral session or a 10-second fallback, then either
 * loads the signed-in user or runs Google sign-in, and finally opens MainActivity. Control goes
 * tryInit → loadInitial when the backend is already logged in. Otherwise it goes initLogin →
 * silent sign-in or the sign-in screen → loginWithGoogleID → a disclaimer dialog → loadInitial.
 * loadInitial fetches the current user, sends the push token, adds the Branch referrer as a
 * contact if there is one, and calls startApp, which may ask privacy questions first. isPreInit
 * and the delayed initRunnable ensure the Branch callback and the timeout start init only once
 * between them.
 */
package de.belrovel.bestbrokers.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import de.belrovel.bestbrokers.BestBrokersApplication;
import de.belrovel.bestbrokers.MainActivity;
import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.models.User;
import de.belrovel.bestbrokers.dialogs.DialogFactory;
import de.belrovel.global.activities.NetworkActivity;
import de.belrovel.global.backend.ManagedCallback;
import de.belrovel.global.backend.OttoCallback;
import de.belrovel.global.backend.Response;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class SplashScreenActivity extends NetworkActivity {
    /**
     * Request code for the Google sign-in screen, matched in onActivityResult to read the chosen
     * account.
     */
    private static final int RC_SIGN_IN = 5;
    /**
     * Request code for the Play Services error dialog; when its result comes back,
     * onActivityResult runs tryInit again.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String TAG = "BestBrokers";

    /**
     * Set in onCreate before any init path can run; tryInit, loadInitial and loginWithGoogleID all
     * use it.
     */
    Backend backend;

    /**
     * Filled from the Branch "userID" parameter; when non-null, loadInitial adds this user as a
     * contact before starting the app.
     */
    String referrerUserId = null;
    private GoogleSignInClient signInClient;
    /**
     * Stays true until tryInit first runs, so a Branch result arriving after the timeout has
     * already started init is ignored.
     */
    private boolean isPreInit = true;
    private Handler delay = new Handler();
    /**
     * Fallback start posted on delay in onCreate; tryInit and onDestroy both cancel it.
     */
    private Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            tryInit();
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The requested id token is what loginWithGoogleID later hands to the backend to create
        // the user.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestId()
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .build();

        signInClient = GoogleSignIn.getClient(this, gso);

        setContentView(R.layout.splash);

        clearPushes();

        backend = Backend.getInstance(this);

        isPreInit = true;
        // The Branch listener is the normal path into tryInit; the link data comes from the intent
        // that started the activity.
        Branch.getInstance().initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {

                if(!isPreInit) return;

                // Only an error-free result that carries userID sets the referrer; a JSONException
                // leaves it null and startup goes on without a referrer.
                if (error == null && referringParams.has("userID")) {
                    try {
                        referrerUserId = referringParams.getString("userID");
                    } catch (JSONException e) {
                    }
                }
                tryInit();
            }
        }, getIntent().getData(), this);
        // If Branch has not answered within 10,000 ms, initRunnable calls tryInit anyway; if
        // Branch answers first, tryInit removes this callback.
        delay.postDelayed(initRunnable, 10000);
    }

    private void loadInitial() {
        // On success the cached user tags crash reports, then the push token is awaited before the
        // referrer is handled. Every branch ends in startApp, including a failed addContact, so a
        // referral error never blocks startup.
        backend.getClient().getMe(new OttoCallback<User>(this) {

            @Override
            protected void success() {
                User me = Backend.cachedUser();
                if(me != null) {
                    FirebaseCrashlytics.getInstance().setCustomKey("username", me.getUserName());
                    FirebaseCrashlytics.getInstance().setUserId("UID:"+me.getID());
                } else {
                    FirebaseCrashlytics.getInstance().recordException(new Throwable("cached User was null."));
                }

                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(
                        task -> {
                            // Without a token the push registration is skipped, and the app still
                            // starts.
                            if (task.isSuccessful())
                                BestBrokersApplication.sendRegistrationToServer(getApplicationContext(), task.getResult());

                            if (referrerUserId != null) {
                                backend.getClient().addContact(referrerUserId, "true", new ManagedCallback(SplashScreenActivity.this) {
                                    @Override
                                    protected void handleSuccess(Response response, retrofit.client.Response retrofitResponse) {
                                        startApp();
                                    }

                                    @Override
                                    protected boolean handleFailure(RetrofitError error) {
                                        startApp();
                                        return true;
                                    }
                                });
                            } else {
                                startApp();
                            }
                        });
            }

            @Override
            protected boolean handleFailure(RetrofitError error) {
                // The error is shown and the splash screen closes, instead of waiting forever.
                finish();
                return false;
            }
        });
    }

    /**
     * Records that the first start is over, then opens MainActivity at once on the very first
     * launch or when both privacy answers are stored. Otherwise it asks for them first. Example:
     * on the first launch first_start reads true, so no dialog appears. On a later launch with
     * dsgvo_consent still missing, the child dialog is shown.
     */
    final void startApp() {
        final boolean isFirst;
        final SharedPreferences prefs = getSharedPreferences("privacy_settings", MODE_PRIVATE);
        isFirst = prefs.getBoolean("first_start", true);
        // commit writes synchronously, so the flag is stored before any dialog or activity change.
        prefs.edit().putBoolean("first_start", false).commit();

        final Runnable startRunnable = new Runnable() {
            public void run() {
                // The analytics user id is set only when the application object is a
                // BestBrokersApplication.
                if(getApplication() instanceof BestBrokersApplication) {
                    ((BestBrokersApplication) getApplication()).setAnalyticsUserId(Backend.getMyID());
                }
                Log.d(TAG, "Starting App");
                Intent main = new Intent(SplashScreenActivity.this, MainActivity.class);
                startActivity(main);
                // Finishing removes the splash screen, so Back from MainActivity does not return
                // to it.
                finish();
            }
        };
        if ((prefs.contains("ads_is_child") && prefs.contains("dsgvo_consent")) || isFirst) {
            startRunnable.run();
        } else {
            DialogFactory.getChildDialog(this, new DialogFactory.DialogCallback<Boolean>() {
                @Override
                public void selected(Boolean result) {
                    // A child answer stores ads_is_child true and consent false without asking for
                    // consent. Otherwise the consent dialog's answer is stored with ads_is_child
                    // false.
                    if (result) {
                        prefs.edit().putBoolean("ads_is_child", true).putBoolean("dsgvo_consent", false).commit();
                        startRunnable.run();
                    } else {
                        DialogFactory.getDSGVOConsentDialog(SplashScreenActivity.this, new DialogFactory.DialogCallback<Boolean>() {
                            @Override
                            public void selected(Boolean result) {
                                prefs.edit().putBoolean("ads_is_child", false).putBoolean("dsgvo_consent", result).commit();

                                startRunnable.run();
                            }
                        }).show();
                    }
                }
            }).show();
        }
    }

    private static final int REQUEST_PERMISSION = 3;

    /**
     * Returns true only when Play Services report SUCCESS. A fixable problem shows the system
     * dialog, and cancelling it runs tryInit again; a result through onActivityResult does the
     * same. An unfixable problem is reported and closes the splash screen.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                tryInit();
                            }
                        }).show();
            } else {
                Toast.makeText(this, R.string.device_not_supported, Toast.LENGTH_LONG).show();
                FirebaseCrashlytics.getInstance().recordException(new Exception("No Play Services!!!!"));
                finish();
            }
            return false;
        }
        return true;
    }

    private void initLogin() {
        // When Play Services are missing, login stops here; the dialog's cancel or result path
        // calls tryInit again.
        if (!checkPlayServices()) return;

        //Check if already logged in to Google
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);

        if(account != null) {
            // The cached account's id token may have expired: a silent sign-in fetches a fresh one,
            // and the sign-in screen follows if that fails.
            signInClient.silentSignIn().addOnCompleteListener(this, task -> {
                if (task.isSuccessful()) loginWithGoogleID(task.getResult().getIdToken());
                else signIn();
            });
        } else {
            // Without a cached account, the explanation dialog comes first, and the sign-in screen
            // opens only after the user confirms it.
            runOnUiThread(() -> {
                DialogFactory.getGoogleExplanationDialog(this, new DialogFactory.DialogCallback<Void>() {
                    @Override
                    public void selected(Void result) {
                        signIn();
                    }
                }).show();
            });
        }
    }

    /**
     * The result arrives in onActivityResult under RC_SIGN_IN.
     */
    final void signIn() {
        Intent signInIntent = signInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Counts denied REQUEST_PERMISSION results, so a denial is retried only once.
     */
    private int failCount = 0;

    /**
     * A null token reports the problem and closes the screen. Otherwise the backend creates the
     * user from the token. On success the disclaimer must be confirmed before loadInitial runs; on
     * failure the screen closes.
     */
    private void loginWithGoogleID(final String idToken) {
        if (idToken == null) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("NO CREDENTIALS!!"));
            Toast.makeText(this, R.string.credential_error, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        backend.createUser(idToken, new ManagedCallback<User>(this) {
            @Override
            protected void handleSuccess(Response<User> response, retrofit.client.Response retrofitResponse) {
                DialogFactory.getGameOnlyDisclaimerDialog(SplashScreenActivity.this, new DialogFactory.DialogCallback<Void>() {
                    @Override
                    public void selected(Void result) {
                        loadInitial();
                    }
                }).show();
            }

            @Override
            protected boolean handleFailure(RetrofitError error) {
                finish();
                return false;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initLogin();
                } else {
                    // Example: the first denial makes failCount 1, which is below 2, so initLogin
                    // is retried; a second denial makes it 2, is reported and closes the screen.
                    failCount++;
                    if (failCount < 2) {
                        initLogin();
                    } else {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("NO PERMISSION!!"));
                        finish();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // A failed task, such as a cancelled sign-in, is reported and closes the screen
            // instead of retrying.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            if (task.isSuccessful()) {
                //Login with ID
                GoogleSignInAccount account = task.getResult();
                loginWithGoogleID(account.getIdToken());
            } else {
                FirebaseCrashlytics.getInstance().recordException(new Exception("NO CREDENTIALS 2!!"));
                Toast.makeText(this, R.string.credential_error, Toast.LENGTH_LONG).show();
                finish();
            }
        }

        // Whatever its result code, the Play Services resolution reruns tryInit, which checks
        // availability again.
        if (requestCode == PLAY_SERVICES_RESOLUTION_REQUEST) {
            tryInit();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls then see the newest intent rather than the one that created the
        // activity.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // A fallback start still pending must not run init on a closed splash screen.
        delay.removeCallbacks(initRunnable);
        super.onDestroy();
    }

    /**
     * Clearing isPreInit and cancelling the timer keep the Branch callback and the fallback from
     * both starting init. A logged-in backend goes straight to loadInitial; otherwise login
     * starts.
     */
    private void tryInit() {
        isPreInit = false;
        delay.removeCallbacks(initRunnable);
        if (backend.loggedIn()) {
            loadInitial();
        } else {
            initLogin();
        }
    }
}
