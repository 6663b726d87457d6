/*
 * Checks AppDataManager's key-value storage on the Robolectric application context. setData and
 * getData must round-trip, and a missing key must give null or the given default. clearData must
 * remove user_id and fcm_token, and saveToken must write under the key Token, apart from
 * fcm_token.
 */
package net.bravatia.app.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDataManagerTest {
    private final AppDataManager storage = new AppDataManager(RuntimeEnvironment.getApplication());

    @Test
    public void valuesReadBackAndMissingKeysGiveNullOrTheDefault() {
        assertTrue(storage.setData("country_code", "US"));
        assertEquals("US", storage.getData("country_code"));
        // user_id is never set in this test, which relies on each test starting with empty
        // storage.
        assertNull(storage.getData("user_id"));
        assertEquals("none", storage.getData("user_id", "none"));
    }

    @Test
    public void clearDataRemovesUserAndToken() {
        storage.setData("user_id", "42");
        storage.setData("fcm_token", "token");
        assertTrue(storage.clearData());
        assertNull(storage.getData("user_id"));
        assertNull(storage.getData("fcm_token"));
    }

    @Test
    public void saveTokenUsesTheTokenKeyNotFcmToken() {
        // The case of the key matters: Token, not token or fcm_token, is where saveToken's value
        // must be read back.
        assertTrue(storage.saveToken("token"));
        assertEquals("token", storage.getData("Token"));
        assertNull(storage.getData("fcm_token"));
    }
}
