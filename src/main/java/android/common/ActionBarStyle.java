package android.common;

/** The colour style of the module whose screen shows a shared view. */
public enum ActionBarStyle {
    iChat, iTask
}
