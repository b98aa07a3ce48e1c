/*
 * The host: Robolectric's built-in TabHost shadows keep the tabs in a list of their own and never put
 * their indicator views into the TabWidget (nor clear that list in clearAllTabs). These shadows
 * replace them and implement nothing, so the platform's own TabHost and TabSpec run, as on a device.
 * Registered in robolectric.properties.
 */
package mimeno.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
