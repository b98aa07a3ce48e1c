/*
 * Runs directory invoke items through the directory HttpEngine against the stub backend after
 * signing in as a seeded user. It checks both what the server then stores and what each item
 * parses from the answer. call() starts an item asynchronously and blocks until the success
 * callback has passed the item out through a one-slot array. A failure callback throws an
 * AssertionError carrying the HTTP status. The last test seeds the engine's cache so that the
 * cached and the network answers of one item can be told apart.
 */
package collaboration.infrastructure.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.common.http.HttpCacheDb;
import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.ExternalUser.DirectoryExternalUser;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.invokeitems.ExternalUser.GetUserExternalUsersItem;
import collaboration.infrastructure.invokeitems.GetDisableUsersItem;
import collaboration.infrastructure.invokeitems.GetUsers;
import collaboration.infrastructure.invokeitems.UpdateUserDetail;
import collaboration.infrastructure.utilities.DirectoryConfiguration;
import mimeno.stub.Backend;
import mimeno.testing.TestSupport;
import mimeno.testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class DirectoryItemsTest {

    /**
     * The one-element array lets the anonymous callback hand the finished item back to the waiting
     * test thread.
     */
    private static HttpInvokeItem call(HttpInvokeItem item) {
        final HttpInvokeItem[] done = new HttpInvokeItem[1];
        CollaborationHeart.getDirectoryEngineInstance().invokeAsync(item, 3, false, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                done[0] = item;
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCache) {
                throw new AssertionError("HTTP " + item.getStatusCode());
            }
        });
        // Polls until the success callback has stored the item; the item's output is read only
        // after that.
        TestSupport.waitFor(() -> done[0] != null);
        return done[0];
    }

    /** A user's own details change on the server; the user's external contacts come back. */
    @Test
    public void updateUserDetailChangesTheUserAndExternalUsersAreListed() {
        Backend backend = TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        // The signed-in user's id comes from the configuration that sign-in stored.
        String aliceId = DirectoryConfiguration.getUserId(RuntimeEnvironment.getApplication()).toString();

        // The update starts from the record as the backend holds it, so every field except the
        // title goes back unchanged.
        DirectoryUser alice = DirectoryUser.deserialize(new org.json.JSONObject(backend.user(aliceId)));
        alice.title = "Head of Sales";
        call(new UpdateUserDetail(alice));
        assertEquals("Head of Sales", backend.user(aliceId).getString("Title"));
        // A field the test did not touch must keep its value after the update.
        assertEquals("alice@acme.example", backend.user(aliceId).getString("Email"));

        ArrayList<DirectoryExternalUser> contacts = ((GetUserExternalUsersItem) call(
                new GetUserExternalUsersItem(alice.id))).getOutput();
        // The backend holds one external contact for this user, with a Globex corporation.
        assertEquals(1, contacts.size());
        assertEquals("Dave Zhou", contacts.get(0).name);
        assertTrue(contacts.get(0).externalCorporation.contains("Globex"));
    }

    /** The corporation's users with the disabled one, and one last session entry per user. */
    @Test
    public void disabledUsersAreListedWithLastSessions() {
        TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        GetDisableUsersItem.Result result = ((GetDisableUsersItem) call(new GetDisableUsersItem(
                DirectoryConfiguration.getCorporationId(RuntimeEnvironment.getApplication())))).getOutput();
        // Four users come back, the disabled one included: the last row is disabled and the first
        // is not.
        assertEquals(4, result.disableUsers.size());
        assertEquals("Frank Zhao", result.disableUsers.get(3).name);
        assertTrue(result.disableUsers.get(3).disabled);
        assertFalse(result.disableUsers.get(0).disabled);
        // There is one last-session entry for each of the four users.
        assertEquals(4, result.lastSessions.size());
    }

    /** The cached answer reaches its callback as cached, before the network answer replaces it. */
    @Test
    public void cacheThenNetworkReportsTheCachedAnswerFirst() throws InterruptedException {
        TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        HttpEngine engine = CollaborationHeart.getDirectoryEngineInstance();
        GetUsers item = new GetUsers(DirectoryConfiguration.getUserId(RuntimeEnvironment.getApplication()), null);
        // The cache key is built from the engine's root URL, and the seeded answer has an empty
        // Users array, so a cached result has size 0 while the network one has rows.
        HttpCacheDb.put(item.getCacheKey(engine.getRootUrl()), "{\"Users\":[]}");
        // -1 means not yet reported; slot 0 takes the cached answer and slot 1 the network answer.
        final int[] sizes = {-1, -1};
        engine.invokeAsync(item, HttpEngine.CACHE_THEN_NETWORK, false, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem answer, boolean isCache) {
                sizes[isCache ? 0 : 1] = ((GetUsers) answer).getOutput().size();
            }

            @Override
            public void handleFailure(HttpInvokeItem answer, boolean isCache) {
                throw new AssertionError("HTTP " + answer.getStatusCode());
            }
        });
        Thread.sleep(1000);
        // The test waits only for the network answer; the cached one must have been stored by then
        // for the next check to pass.
        TestSupport.waitFor(() -> sizes[1] >= 0);
        assertEquals(0, sizes[0]);
        assertTrue(sizes[1] > 0);
    }
}
