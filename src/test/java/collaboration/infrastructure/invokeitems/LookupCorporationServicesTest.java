/*
 * Looks up an account's corporation and default service URLs through the global engine, with a
 * seeded email account, a seeded phone account and an unknown account. lookup() blocks until the
 * success callback has passed the item out; a failure callback throws with the status code.
 */
package collaboration.infrastructure.invokeitems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;

import org.junit.Test;
import org.junit.runner.RunWith;

import collaboration.infrastructure.CollaborationHeart;
import mimeno.stub.Backend;
import mimeno.testing.TestSupport;
import mimeno.testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class LookupCorporationServicesTest {

    /**
     * Account type and name go to the item unchanged; type 1 is used with an email address and
     * type 10 with a phone number.
     */
    private LookupCorporationServices.Result lookup(int type, String name) {
        final HttpInvokeItem[] done = new HttpInvokeItem[1];
        CollaborationHeart.getGlobalEngineInstance().invokeAsync(new LookupCorporationServices(type, name), 3, true,
                new HttpEngineCallback() {
                    @Override
                    public void handleSuccess(HttpInvokeItem item, boolean isCacheResult) {
                        done[0] = item;
                    }

                    @Override
                    public void handleFailure(HttpInvokeItem item, boolean isCacheResult) {
                        throw new AssertionError("no answer: " + item.getStatusCode());
                    }
                });
        TestSupport.waitFor(() -> done[0] != null);
        return ((LookupCorporationServices) done[0]).getOutput();
    }

    @Test
    public void seededAccountGivesItsCorporationAndServicesUnknownGivesErrorCode() {
        Backend backend = TestSupport.backend();

        LookupCorporationServices.Result found = lookup(1, "bob@acme.example");
        assertEquals(0, found.code);
        // The id and both service URLs must equal the ones the backend was seeded with and serves.
        assertEquals(Guid.parse(backend.data().getJSONObject("Corporation").getString("Id")), found.CorporationId);
        assertEquals(backend.url("directory"), found.DefaultDirectoryService);
        assertEquals(backend.url("imagehub"), found.DefaultImageService);
        assertTrue(lookup(10, "13800000002").code == 0);

        // An unknown account still reaches handleSuccess, but its result carries a nonzero code.
        assertNotEquals(0, lookup(1, "nobody@acme.example").code);
    }
}
