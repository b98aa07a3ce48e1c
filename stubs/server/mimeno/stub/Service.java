/*
 * Stub backend: stands in for the company's servers. Base of one server service (GlobalService,
 * DirectoryService, ...): it registers its routes under its own root.
 */
package mimeno.stub;

import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class Service {

    /** The service's name: its root is http://127.0.0.1:port/name/ ("global" and "register" go by host). */
    private final String name;

    /** The backend this service belongs to; set before register(). */
    protected Backend backend;
    /** The time stamp() gave last, in ms. */
    private long lastStamp;

    protected Service(String name) {
        this.name = name;
    }

    /** Registers the service's routes with route(...). */
    protected abstract void register();

    /** Puts the state the service keeps itself back to its start; called by Backend.reset(). */
    protected void reset() {
    }

    /** An id as the services' maps key it: lower case ("" for none). */
    static String key(String id) {
        return id == null ? "" : id.toLowerCase();
    }

    /** The signed-in user's id (lower case), or null when the request carries no valid token. */
    static String me(Request request) {
        return request.user == null ? null : key(request.user.getString("Id"));
    }

    /** A time as the services write it: UTC, "yyyy-MM-dd'T'HH:mm:ss.SSS". */
    static String date(long millis) {
        return format().format(new Date(millis));
    }

    static long millis(String date) throws ParseException {
        return format().parse(date).getTime();
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** The service's time (see date); each call gives a later time than the one before, so times order what they stamp. */
    protected String stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return date(lastStamp);
    }

    /** The object of the list whose Id is id (any letter case), or null. */
    static JSONObject find(Iterable<?> list, String id) {
        for (Object o : list) {
            if (((JSONObject) o).getString("Id").equalsIgnoreCase(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The handler for signed-in users only: a request without a valid AccessToken is answered 401. */
    protected static Handler signedIn(Handler handler) {
        return request -> request.user == null ? Response.status(401) : handler.handle(request);
    }

    /** The handler of a Users/{userId}/... route for that user only: a request of anyone else (or no one) is answered 401. */
    protected static Handler pathUser(Handler handler) {
        return request -> me(request) == null || !me(request).equals(key(request.param("userId")))
                ? Response.status(401) : handler.handle(request);
    }

    /** Adds a route: method ("GET", "POST", ...), path under the service root with {name} parameters. */
    protected void route(String method, String pattern, Handler handler) {
        backend.route(name, method, pattern, handler);
    }
}
