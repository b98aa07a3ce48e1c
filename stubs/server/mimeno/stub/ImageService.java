/*
 * Stub backend: stands in for the company's image service (DefaultImageHubService of the lookup), which
 * keeps the images of each hub (dir, tf, fg, ww, ...) and serves them in the URL form the app's
 * ImageHubService builds: <service>/<hub>/<id>_<type>_<width>_<height>.<extension>.
 */
package mimeno.stub;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ImageService extends Service {

    /** The uploaded images by hub and id (lower case). */
    private final Map<String, byte[]> images = new HashMap<>();

    public ImageService() {
        super("imagehub");
    }

    @Override
    protected void register() {
        route("POST", "{hub}", signedIn(this::upload));
        route("GET", "{hub}/{file}", signedIn(this::image));
    }

    @Override
    protected void reset() {
        images.clear();
    }

    /** Keeps the request body (the image's bytes, as they are) in the hub; answers its new "Id". */
    private Response upload(Request request) {
        if (request.bytes.length == 0) {
            return Response.code(1, "No image");
        }
        String id = UUID.randomUUID().toString();
        images.put(request.param("hub").toLowerCase() + "/" + id, request.bytes);
        return Response.ok("Id", id);
    }

    /** The image's bytes whatever type and size the name asks for; 404 for an unknown id. */
    private Response image(Request request) {
        String file = request.param("file");
        int end = file.indexOf('_');
        byte[] image = images.get(request.param("hub").toLowerCase() + "/" + (end < 0 ? file : file.substring(0, end)).toLowerCase());
        if (image == null) {
            return Response.status(404);
        }
        String extension = file.substring(file.lastIndexOf('.') + 1).toLowerCase();
        return Response.bytes("image/" + (extension.equals("jpg") ? "jpeg" : extension), image);
    }
}
