/*
 * Stub backend: stands in for the company's servers. The files uploaded to a service's items (talks,
 * tasks, wishes), each kept under its item with its MIME type, and given back as they were uploaded
 * or, for a picture, as a preview.
 */
package mimeno.stub;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

class Attachments {

    /** "itemId/attachmentId" (lower case) to the file's MIME type and bytes. */
    private final Map<String, Object[]> files = new HashMap<>();

    void clear() {
        files.clear();
    }

    private static String name(String itemId, String attachmentId) {
        return Service.key(itemId) + "/" + Service.key(attachmentId);
    }

    /** Keeps the file under the item (null: none) and the attachment id. */
    void put(String itemId, String attachmentId, String mimeType, byte[] bytes) {
        files.put(name(itemId, attachmentId), new Object[]{mimeType == null ? "application/octet-stream" : mimeType, bytes});
    }

    /** Keeps the request's body (the file's bytes, of the query's mimeType) under a new id; answers it as "AttachmentId". */
    Response upload(String itemId, Request request) {
        String id = UUID.randomUUID().toString();
        put(itemId, id, request.query("mimeType"), request.bytes);
        return Response.ok("AttachmentId", id);
    }

    /** The file as uploaded; 404 for an unknown one. */
    Response file(String itemId, String attachmentId) {
        Object[] file = files.get(name(itemId, attachmentId));
        return file == null ? Response.status(404) : Response.bytes((String) file[0], (byte[]) file[1]);
    }

    /** A picture scaled down to fit the query's width x height (never up), as PNG; any other file as uploaded. */
    Response preview(String itemId, String attachmentId, Request request) throws IOException {
        Object[] file = files.get(name(itemId, attachmentId));
        BufferedImage image = file == null ? null : ImageIO.read(new ByteArrayInputStream((byte[]) file[1]));
        if (image == null) {
            return file(itemId, attachmentId);
        }
        double scale = Math.min(1, Math.min(Double.parseDouble(request.query("width")) / image.getWidth(),
                Double.parseDouble(request.query("height")) / image.getHeight()));
        int width = Math.max(1, (int) (image.getWidth() * scale));
        int height = Math.max(1, (int) (image.getHeight() * scale));
        BufferedImage preview = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = preview.createGraphics();
        graphics.drawImage(image, 0, 0, width, height, null);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(preview, "png", out);
        return Response.bytes("image/png", out.toByteArray());
    }
}
