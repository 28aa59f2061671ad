package de.belrovel.bestbrokers;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import org.junit.Test;

import de.belrovel.bestbrokers.backend.Backend;

public class StartTest extends AppTestBase {

    @Test
    public void appStartLoadsThePlayerOfStoredCredentials() throws Exception {
        JsonObject me = login();
        idleUntil(() -> Backend.cachedUser() != null);
        assertEquals(me.get("ID").getAsString(), Backend.getMyID());
    }
}
