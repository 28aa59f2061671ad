package de.belrovel.global.backend;

import android.util.Pair;
import android.widget.Toast;

import de.belrovel.bestbrokers.BestBrokersApplication;
import de.belrovel.bestbrokers.R;
import de.belrovel.global.activities.NetworkActivity;

import retrofit.Callback;
import retrofit.RetrofitError;

/**
 * Retrofit callback tied to a NetworkActivity. Results that arrive while paused are held until
 * resume, and results that arrive after destroy are dropped.
 */
public abstract class ManagedCallback<T> implements Callback<Response<T>> {

    protected boolean isDestroyed = false;
    private boolean isPaused = false;
    private Object paused = null;

    private NetworkActivity activity;

    /**
     * A null activity marks the callback destroyed at once, so it never delivers. Subclasses that
     * pass null reset isDestroyed afterwards.
     */
    protected ManagedCallback(NetworkActivity activity) {
        this.activity = activity;
        if (activity != null) {
            activity.addManagedCallback(this);
        } else
            isDestroyed = true;
    }

    @Override
    public final void success(Response<T> t, retrofit.client.Response response) {
        // While paused, only the latest result is kept, so a later success or failure overwrites
        // an earlier one.
        if (isPaused)
            paused = new Pair<>(t, response);
        else if (!isDestroyed) {
            // Unregisters from the activity before handling, so the activity no longer pauses or
            // destroys a callback that has already answered.
            if (activity != null) {
                activity.remove(this);
                activity = null;
            }

            handleSuccess(t, response);
        }
    }

    protected abstract void handleSuccess(Response<T> t, retrofit.client.Response response);

    @Override
    public final void failure(RetrofitError error) {
        if (isPaused)
            paused = error;
        else if (!isDestroyed) {
            if (activity != null)
                activity.remove(this);
            // handleFailure runs with or without an activity; the default error UI shows only
            // when it returns false and an activity is attached.
            if (!handleFailure(error))
                handleDefaultError(error);
            activity = null;
        }
    }

    /**
     * This function handles failure callbacks and should return true if the callback
     * was handled.
     */
    protected abstract boolean handleFailure(RetrofitError error);

    private void handleDefaultError(RetrofitError e) {
        if (activity != null) {
            if (BestBrokersApplication.isConnected())
                Toast.makeText(activity, R.string.generic_error_toast, Toast.LENGTH_LONG).show();
            else
                activity.showConnectionSnackbar();
        }
    }

    public void destroy() {
        isDestroyed = true;
        activity = null;
    }

    public void pauseCallbacks() {
        isPaused = true;
    }

    /**
     * @return true if this callback received an answer while
     * the callbacks where paused.
     */
    public boolean resumeCallbacks() {
        isPaused = false;

        // A stored result is delivered at most once, because paused is cleared after handling.
        if (paused != null && !isDestroyed) {
            activity.remove(this);

            // As on the normal failure path, an unhandled failure shows the default error UI.
            if (paused instanceof RetrofitError) {
                if (!handleFailure((RetrofitError) paused))
                    handleDefaultError((RetrofitError) paused);
            } else if (paused instanceof Pair) {
                Pair<Response<T>, retrofit.client.Response> data = (Pair<Response<T>, retrofit.client.Response>) paused;
                handleSuccess(data.first, data.second);
            }

            activity = null;
            paused = null;

            return true;
        }

        return false;
    }

}
