package android.common.configuration;

/** Whom a configuration's values belong to. */
public enum ConfigurationScope {
    GLOBAL
}
