package mimeno.common;

import android.app.Application;
import android.common.Guid;
import android.common.http.HttpEngine;

import java.util.ArrayList;

/**
 * The application that hosts the modules: it gives them the shared engines and collects the
 * actions modules offer on a user's page.
 */
public abstract class HostApplication extends Application {
    protected HttpEngine notificationHub;
    protected HttpEngine calendarGridEngine;

    public abstract HttpEngine getNotificationHubEngine();

    public abstract HttpEngine getCalendarGridEngine();

    public abstract ArrayList<ProvideModuleAction> importModuleActionView(Guid userId);
}
