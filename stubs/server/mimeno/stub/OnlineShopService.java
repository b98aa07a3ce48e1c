/*
 * Stub backend: stands in for the company's online shop service, which sells report template packages
 * for DataCube, and for its online preview of a log's file (a plain page naming the file in place of
 * the document renderer); neither can be had.
 */
package mimeno.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Products under "OnlineShop" in the backend's data, each with its texts per language id. */
public class OnlineShopService extends Service {

    public OnlineShopService() {
        super("online");
    }

    @Override
    protected void register() {
        route("GET", "Products", signedIn(this::products));
        route("GET", "Products/{id}/Package", signedIn(this::productPackage));
        route("GET", "Previews", signedIn(this::preview));
    }

    /**
     * The preview of the file of a log: of a wish (type 10), a task (20) or a talk's message (30), the
     * item's id and the log's id as the app's OfficeUtil.IdType gives them. 404 for an unknown log or
     * one without a file.
     */
    private Response preview(Request request) {
        String id = request.query("id");
        String logId = request.query("logId");
        JSONObject log = switch (String.valueOf(request.query("type"))) {
            case "10" -> backend.service(WishingWellService.class).log(id, logId);
            case "20" -> backend.service(TaskForceService.class).log(id, logId);
            case "30" -> backend.service(TalkTimeService.class).message(id, logId);
            default -> null;
        };
        JSONObject attachments = log == null ? null : JSON.parseObject(log.getString("AttachmentsJson"));
        JSONArray files = attachments == null ? null : attachments.getJSONArray("Attachments");
        if (files == null || files.isEmpty()) {
            return Response.status(404);
        }
        JSONObject file = files.getJSONObject(0);
        String page = "<html><body><h1>" + file.getString("Name") + "</h1><p>" + file.getLongValue("Size") + " bytes, "
                + file.getString("MimeType") + "</p></body></html>";
        return Response.bytes("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private JSONArray products() {
        return backend.data().getJSONObject("OnlineShop").getJSONArray("Products");
    }

    /** One page of the products of a type, with their texts in the asked language (else the first one). */
    private Response products(Request request) {
        JSONArray matching = new JSONArray();
        for (Object o : products()) {
            JSONObject product = (JSONObject) o;
            if (product.getString("ProductType").equals(request.query("productType"))) {
                JSONObject json = new JSONObject();
                json.put("Id", product.getString("Id"));
                json.put("Localization", localization(product, request.query("languageId")));
                matching.add(json);
            }
        }
        int start = Math.min(Integer.parseInt(request.query("start")), matching.size());
        int end = Math.min(start + Integer.parseInt(request.query("count")), matching.size());
        return Response.ok("Products", new JSONArray(matching.subList(start, end)));
    }

    private static JSONObject localization(JSONObject product, String languageId) {
        JSONObject localizations = product.getJSONObject("Localizations");
        JSONObject localization = localizations.getJSONObject(String.valueOf(languageId));
        // A copy: fastjson writes an object met twice in one answer as a reference.
        return (localization != null ? localization : localizations.getJSONObject(localizations.keySet().iterator().next())).clone();
    }

    /** The product's package: a zip holding metadata.json {"ReportTemplate":{"Name","Metadata"}}. */
    private Response productPackage(Request request) throws IOException {
        JSONObject product = find(products(), request.param("id"));
        if (product == null) {
            return Response.status(404);
        }
        JSONObject template = new JSONObject();
        template.put("Name", localization(product, null).getString("Name"));
        template.put("Metadata", DataCubeService.metadata(product.getJSONArray("Properties")));
        JSONObject metadata = new JSONObject();
        metadata.put("ReportTemplate", template);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("metadata.json"));
            zip.write(metadata.toJSONString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return Response.bytes("application/zip", bytes.toByteArray());
    }
}
