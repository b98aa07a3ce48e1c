package cn.meldetro.mix;

/** A request's JSON could not be built. */
public class JsonBuildException extends Exception {
    public JsonBuildException(String message, Throwable cause) {
        super(message, cause);
    }
}
