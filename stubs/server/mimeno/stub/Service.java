/*
 * Stub backend: stands in for the company's servers. Base of one server service (GlobalService,
 * DirectoryService, ...): it registers its routes under its own root.
 */
package mimeno.stub;

public abstract class Service {

    /** The service's name: its root is http://127.0.0.1:port/name/ ("global" and "register" go by host). */
    private final String name;

    /** The backend this service belongs to; set before register(). */
    protected Backend backend;

    protected Service(String name) {
        this.name = name;
    }

    /** Registers the service's routes with route(...). */
    protected abstract void register();

    /** Puts the state the service keeps itself back to its start; called by Backend.reset(). */
    protected void reset() {
    }

    /** Adds a route: method ("GET", "POST", ...), path under the service root with {name} parameters. */
    protected void route(String method, String pattern, Handler handler) {
        backend.route(name, method, pattern, handler);
    }
}
