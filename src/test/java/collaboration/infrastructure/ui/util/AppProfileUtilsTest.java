package collaboration.infrastructure.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.common.Guid;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import collaboration.infrastructure.utilities.LoginConfiguration;
import mimeno.stub.Backend;
import mimeno.testing.TestSupport;

/** J22: module entitlement and language read from the stored app profile. */
@RunWith(RobolectricTestRunner.class)
public class AppProfileUtilsTest {
    private static final Guid TALK_TIME = Guid.parse("4C553C91-C6FF-4195-A392-0A475C4764FB");

    @Test
    public void entitlementAndLanguageComeFromTheStoredProfile() {
        Backend backend = TestSupport.backend();
        Context context = RuntimeEnvironment.getApplication();

        // Nothing stored yet: every module allowed, the default language.
        assertTrue(AppProfileUtils.allowCreatingMoudle(context, TALK_TIME));
        assertEquals("2052", AppProfileUtils.getLanguageId(context));

        // The stub's modules: not entitled; a module the profile lacks stays allowed.
        storeProfile(context, backend);
        assertFalse(AppProfileUtils.allowCreatingMoudle(context, TALK_TIME));
        assertTrue(AppProfileUtils.allowCreatingMoudle(context, Guid.newGuid()));
        assertEquals("2052", AppProfileUtils.getLanguageId(context));

        backend.data().getJSONArray("AppModules").getJSONObject(0).put("AllowCreating", true);
        storeProfile(context, backend);
        assertTrue(AppProfileUtils.allowCreatingMoudle(context, TALK_TIME));
    }

    /** Stores the app profile with the backend's modules, as the app stores the profile it reads. */
    private static void storeProfile(Context context, Backend backend) {
        JSONObject profile = new JSONObject();
        profile.put("Code", 0);
        profile.put("AppModules", backend.data().getJSONArray("AppModules"));
        LoginConfiguration.setAppProfileString(context, profile.toJSONString());
    }
}
