package mimeno.common;

import android.common.Guid;
import android.content.Intent;

/** An action a module offers on a user's page: its icon and the screen it opens. */
public class ProvideModuleAction {
    public Guid moduleId;
    public int resourceId;
    public Intent intent;
}
