// Stands in for the Branch link service: a session reports the opening link's query parameters.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
    private static Branch instance;
    private static boolean logging;

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public static void enableLogging() {
        logging = true;
    }

    public static Branch getAutoInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public static Branch getInstance() {
        return instance;
    }

    /**
     * The params hold only the link's query parameters, without the library's plus-prefixed keys
     * such as +clicked_branch_link, and the listener always gets a null error.
     */
    public void initSession(BranchReferralInitListener listener, Uri data, Activity activity) {
        JSONObject params = new JSONObject();
        if (data != null) {
            try {
                for (String name : data.getQueryParameterNames()) {
                    params.put(name, data.getQueryParameter(name));
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        if (logging) {
            Log.d("Branch", "session " + data + " params " + params);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitFinished(params, null));
    }
}
