package android.common.configuration;

/** How long a configuration's values live. */
public enum ConfigurationLifeCycle {
    APP
}
