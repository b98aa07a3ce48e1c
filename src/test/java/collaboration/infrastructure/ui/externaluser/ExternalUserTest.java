/*
 * Covers external contacts against the stub backend. One test opens a seeded contact's detail page
 * and deletes the contact. The other searches an unknown address, lands on the invitation and uses
 * its email and SMS actions. A recursive helper finds buttons by label where no id is used, and
 * deletion is confirmed through the latest alert dialog. The outcome is checked on the activity
 * result and in the stub's stored data.
 */
package collaboration.infrastructure.ui.externaluser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.common.Guid;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import collaboration.infrastructure.ui.R;
import collaboration.infrastructure.utilities.DirectoryConfiguration;
import mimeno.stub.Backend;
import mimeno.testing.TestSupport;
import mimeno.testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class ExternalUserTest {
    /**
     * Id of the seeded external contact that the detail test opens.
     */
    private static final String DAVE = "D41C7E02-9B6A-4F0E-8C1D-2E5A7B3C9F10";

    /**
     * Depth-first search of the view tree for the first Button whose text equals the label. A view
     * that is not a group ends the loop at once, and null means no match anywhere below.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The contact's page shows the contact and its company; Delete, confirmed, removes the contact. */
    @Test
    public void detailShowsContactAndDeleteRemovesIt() {
        Backend backend = TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExternalUserDetailActivity.class)
                .putExtra("UserId", Guid.parse(DAVE));
        ExternalUserDetailActivity activity = Robolectric.buildActivity(ExternalUserDetailActivity.class, intent).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.user_name);
        TestSupport.waitFor(() -> name.getText().length() > 0);
        assertEquals("Dave Zhou", name.getText().toString());
        assertEquals("Globex", ((TextView) activity.findViewById(R.id.company_name)).getText().toString());

        // The Delete button is found by its localized label, and the positive button of the
        // confirmation dialog then sends the delete.
        button(activity.getWindow().getDecorView(), activity.getString(R.string.dialog_delete)).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion completes asynchronously, so the test waits for the activity to finish itself.
        TestSupport.waitFor(activity::isFinishing);

        // A dedicated result code, not RESULT_OK, tells the caller that the contact was removed.
        assertEquals(ExternalUserDetailActivity.EXTERNAL_USER_DELETE_SUCCESS, shadowOf(activity).getResultCode());
        // Upper-cased to match the form of the owner ids in the stub's data, so the contains check
        // can succeed.
        String alice = DirectoryConfiguration.getUserId(activity).toString().toUpperCase();
        // Deleting removes only the signed-in user from the contact's owners; the contact entry
        // itself is still present in the stub's data.
        assertFalse(backend.data().getJSONArray("ExternalUsers").getJSONObject(0).getJSONArray("OwnerIds").contains(alice));
    }

    /** An address nobody uses leads to the invitation, which mails it or texts the invitation. */
    @Test
    public void unknownAddressIsInvitedByEmailAndSms() {
        TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        ExternalUserSearchExternalUserActivity search = Robolectric.buildActivity(ExternalUserSearchExternalUserActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.external_user_search_input)).setText("erin@initech.example");
        search.findViewById(R.id.external_user_search_button).performClick();
        // The search answers asynchronously, and peeking leaves the intent queued for the next
        // line to take.
        TestSupport.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);

        Intent invite = shadowOf(search).getNextStartedActivity();
        assertEquals(ExternalUserInviteExternalUserActivity.class.getName(), invite.getComponent().getClassName());
        ExternalUserInviteExternalUserActivity activity = Robolectric.buildActivity(ExternalUserInviteExternalUserActivity.class, invite).setup().get();
        assertEquals("erin@initech.example", ((TextView) activity.findViewById(R.id.email_text)).getText().toString());

        activity.findViewById(R.id.external_user_invite_email).performClick();
        // The email button starts a chooser, whose EXTRA_INTENT wraps the ACTION_SEND intent
        // addressed to the searched address.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"erin@initech.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        activity.findViewById(R.id.external_user_invite_message).performClick();
        // The SMS intent is found on the application's shadow, not the activity's, so it is
        // started from the application context.
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The bare smsto: URI names no recipient, and the body carries the signed-in user's
        // address.
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("alice@acme.example"));
    }
}
