package mimeno.conchshell.entity;

/** Kinds of breeze (notice) the push service names in its "Type" field. */
public class BreezeType {
    /** A notice sent by a user, shown as a notification. */
    public static final long User = 1;
}
