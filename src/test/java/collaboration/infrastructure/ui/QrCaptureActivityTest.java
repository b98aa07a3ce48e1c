/*
 * Feeds decoded QR text straight into handleDecode, without the camera, and checks where each kind
 * of text is routed. Account links lead to a user page or an invitation, company-card links to a
 * toast naming the company, and other links to the in-app browser. Company-host links without a
 * usable id fall back to a toast of the raw text. Lookups go to the stub backend asynchronously,
 * so the started intent or the toast is polled for before the asserts.
 */
package collaboration.infrastructure.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import collaboration.infrastructure.ui.externaluser.ExternalUserInviteExternalUserActivity;
import mimeno.stub.Backend;
import mimeno.testing.TestSupport;
import mimeno.testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class QrCaptureActivityTest {

    /** An account card opens the account's user (or the invitation), a company card names the company, a link opens the browser. */
    @Test
    public void decodedTextIsRouted() {
        Backend backend = TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        QrCaptureActivity activity = Robolectric.buildActivity(QrCaptureActivity.class).setup().get();

        // A known account name is resolved through the backend and opens the user page, with the
        // user's id passed as UserId in lower case, as the comparison shows.
        activity.handleDecode("http://m.officehub.example/?accountName=Bob@acme.example&accountType=1");
        // Peeking waits without consuming, so the next line still takes the intent off the queue.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent user = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(backend.user("6B3F1AB6-3EDA-4BED-94AF-1876A6775C41").getString("Id").toLowerCase(),
                user.getSerializableExtra("UserId").toString());

        // An address with no matching account opens the invitation screen, with the address passed
        // as Email.
        activity.handleDecode("http://m.officehub.example/?accountName=erin@initech.example");
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent invite = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExternalUserInviteExternalUserActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals("erin@initech.example", invite.getStringExtra("Email"));

        // The company id is read from the stub's data, so the card link points at the seeded
        // corporation whose name the toast must contain.
        activity.handleDecode("http://qr.officehub.example/card?cid=" + backend.data().getJSONObject("Corporation").getString("Id"));
        TestSupport.waitFor(() -> activity.getString(R.string.search_result_is_company_card, "Acme Trading").equals(ShadowToast.getTextOfLatestToast()));

        // A plain link needs no lookup, so its browser intent is read without waiting, with the
        // whole text passed as Url.
        activity.handleDecode("http://m.officehub.example/app");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(InsideWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://m.officehub.example/app", web.getStringExtra("Url"));
    }

    /** A company-host link without a valid company id is shown, instead of freezing or closing the scanner. */
    @Test
    public void companyLinkWithoutIdIsShown() {
        TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        QrCaptureActivity activity = Robolectric.buildActivity(QrCaptureActivity.class).setup().get();

        // A company-host link without a card path, and one with an empty cid, both show their text
        // as a toast at once.
        activity.handleDecode("http://qr.officehub.example/app");
        assertEquals("http://qr.officehub.example/app", ShadowToast.getTextOfLatestToast());
        activity.handleDecode("http://qr.officehub.example/card?cid=");
        assertEquals("http://qr.officehub.example/card?cid=", ShadowToast.getTextOfLatestToast());
    }
}
