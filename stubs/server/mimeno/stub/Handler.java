/*
 * Stub backend: stands in for the company's servers. A route's handler.
 */
package mimeno.stub;

public interface Handler {
    /** Answers one request; an exception answers HTTP 500. */
    Response handle(Request request) throws Exception;
}
