/*
 * Posts each successful response wrapper unchanged to the shared event bus, then runs the
 * overridable success hook.
 */
package de.belrovel.global.backend;

import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.global.activities.NetworkActivity;

public abstract class OttoCallback<T> extends ManagedCallback<T> {

    public OttoCallback(NetworkActivity activity) {
        super(activity);
        // Clears the destroyed flag that the super constructor sets when activity is null.
        isDestroyed = false;
    }

    @Override
    protected final void handleSuccess(Response<T> t, retrofit.client.Response response) {
        Backend.bus.post(t);

        success();
    }

    protected void success() {

    }
}
