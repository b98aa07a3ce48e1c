/*
 * Opens a private SharedPreferences file whose name is built from the life cycle, the scope and
 * their two ids, so each combination keeps its own values.
 */
package android.common.configuration;

import android.common.Guid;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * A stored set of settings, identified by its life cycle and scope ids.
 */
public class Configuration {
    private static Context appContext;

    private final SharedPreferences preferences;

    private Configuration(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Configuration createConfiguration(Context context, ConfigurationLifeCycle lifeCycle, Guid lifeCycleId,
                                                    ConfigurationScope scope, Guid scopeId) {
        // A null context uses the one kept by initialize, which must have run first.
        Context ctx = context != null ? context : appContext;
        // For example, APP and GLOBAL with ids a and b give "configuration_APP_a_GLOBAL_b".
        String name = "configuration_" + lifeCycle + "_" + lifeCycleId + "_" + scope + "_" + scopeId;
        return new Configuration(ctx.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setString(String key, String value) {
        // apply changes the in-memory values at once and writes them to disk in the background.
        preferences.edit().putString(key, value).apply();
    }
}
