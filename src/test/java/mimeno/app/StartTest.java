/*
 * Robolectric tests of application start, each beginning with TestSupport.backend(). The first
 * checks that the application object is the shared instance and that the collaboration engine
 * points at the test directory root. It also checks that a log call writes to plainlog.txt in the
 * data directory and that the launcher intent resolves to StartActivity. The second checks that a
 * splash torn down early starts no further screen.
 */
package mimeno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.common.log.Logger;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import collaboration.infrastructure.CollaborationHeart;
import mimeno.testing.TestSupport;
import mimeno.testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void applicationInitialisesAndLauncherShowsSplash() {
        TestSupport.backend();
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MainApplication.getInstance());
        assertEquals("http://directory.example/", CollaborationHeart.getGlobalEngineInstance().getRootUrl());
        Logger.info("StartTest", "logged");
        // The file is checked straight after Logger.info, so this assertion holds only if the log
        // line reaches plainlog.txt before the call returns.
        assertTrue(new File(app.getApplicationInfo().dataDir, "plainlog.txt").length() > 0);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(launcher.findViewById(android.R.id.content) != null);
    }

    @Test
    public void splashLeftBeforeItsSecondOpensNoScreen() {
        TestSupport.backend();
        ActivityController<StartActivity> splash = Robolectric.buildActivity(StartActivity.class).setup();
        splash.pause().stop().destroy();
        // Two seconds of simulated main-looper time pass after destroy, so any start the splash
        // had scheduled within that time would have run; a null next intent shows none did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
