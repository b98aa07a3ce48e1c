/*
 * Drives the guide screen under Robolectric against the stub backend. A signed-in user opens it
 * with a type extra, and the test checks the title and the locally stored preference flag. It then
 * polls the directory engine until the server's copy of the preferences carries the same flag, and
 * finally taps the root view. Backend and sign-in come first so that a user id and token exist
 * when the preferences are read back.
 */
package collaboration.infrastructure.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.invokeitems.GetUserPreferencesInvokeItem;
import collaboration.infrastructure.utilities.DirectoryConfiguration;
import mimeno.testing.TestSupport;
import mimeno.testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class GuidePageActivityTest {

    /** The chat guide shows, marks itself seen in the user's preferences, posts them to the server, and a tap closes it. */
    @Test
    public void guideMarksItselfSeenHereAndOnTheServer() {
        TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        // The type extra of 3 yields the chat variant of the guide, as the title assertion against
        // the chat string checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuidePageActivity.class).putExtra("ioffice_type", 3);
        GuidePageActivity activity = Robolectric.buildActivity(GuidePageActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.ichat), ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // Asserted without waiting, so the activity has already written the flag into the local
        // preferences map by the time setup() returns.
        assertTrue(CollaborationHeart.getUserPreferencesMap(activity).getBoolean("userGuideTalkList"));

        // The server copy is written asynchronously, so the stored preferences are fetched
        // repeatedly until a fetch answers and its output has the flag; a null invoke result
        // counts as not yet done.
        GetUserPreferencesInvokeItem stored = new GetUserPreferencesInvokeItem(DirectoryConfiguration.getUserId(activity));
        TestSupport.waitFor(() -> CollaborationHeart.getDirectoryEngineInstance().invoke(stored, 3) != null
                && stored.getOutput().optBoolean("userGuideTalkList"));

        // A click anywhere on the root view dismisses the guide, which shows up as the activity
        // finishing.
        activity.findViewById(R.id.guid_root_view).performClick();
        assertTrue(activity.isFinishing());
    }
}
