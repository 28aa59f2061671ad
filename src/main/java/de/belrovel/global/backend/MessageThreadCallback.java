/*
 * Posts a copy of a successful thread list to the shared event bus, then runs the success hook.
 */
package de.belrovel.global.backend;

import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.models.MessageThread;

import java.util.ArrayList;
import java.util.List;

public abstract class MessageThreadCallback extends ManagedCallback<List<MessageThread>> {

    public MessageThreadCallback() {
        super(null);
        // super(null) sets isDestroyed, which would drop every result; clearing it lets results
        // through.
        isDestroyed = false;
    }

    @Override
    protected final void handleSuccess(Response<List<MessageThread>> t, retrofit.client.Response response) {
        Backend.bus.post(new ArrayList<>(t.getData()));

        success();
    }

    protected void success() {

    }
}
