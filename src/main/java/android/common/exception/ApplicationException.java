package android.common.exception;

/** An unchecked failure of the app, with the place (tag) it happened. */
public class ApplicationException extends RuntimeException {
    private final String tag;

    public ApplicationException(String tag, String message, Throwable cause) {
        super(message, cause);
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
