package collaboration.infrastructure.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.common.Guid;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import collaboration.infrastructure.utilities.LoginConfiguration;
import mimeno.stub.Backend;
import mimeno.testing.AppTestRunner;
import mimeno.testing.TestSupport;

/** Module entitlement and language read from the app profile sign-in stored. */
@RunWith(AppTestRunner.class)
public class AppProfileUtilsTest {
    private static final Guid TALK_TIME = Guid.parse("4C553C91-C6FF-4195-A392-0A475C4764FB");

    @Test
    public void entitlementAndLanguageComeFromTheStoredProfile() {
        Backend backend = TestSupport.backend();
        Context context = RuntimeEnvironment.getApplication();

        // Nothing stored yet: every module allowed, the default language.
        assertTrue(AppProfileUtils.allowCreatingMoudle(context, TALK_TIME));
        assertEquals("2052", AppProfileUtils.getLanguageId(context));

        // The service's answer: not entitled; a module the profile lacks stays allowed.
        TestSupport.signIn("alice@acme.example", "alice123");
        assertFalse(AppProfileUtils.allowCreatingMoudle(context, TALK_TIME));
        assertTrue(AppProfileUtils.allowCreatingMoudle(context, Guid.newGuid()));
        assertEquals("2052", AppProfileUtils.getLanguageId(context));

        // Entitled only when the service says so (set here, by the test).
        backend.data().getJSONArray("AppModules").getJSONObject(0).put("AllowCreating", true);
        TestSupport.signIn("alice@acme.example", "alice123");
        assertTrue(AppProfileUtils.allowCreatingMoudle(context, TALK_TIME));
    }

    @Test
    public void aStoredProfileWithoutModulesAllowsEveryModule() {
        Context context = RuntimeEnvironment.getApplication();
        LoginConfiguration.setAppProfileString(context, "{\"Features\":{}}");
        assertTrue(AppProfileUtils.allowCreatingMoudle(context, TALK_TIME));
    }
}
