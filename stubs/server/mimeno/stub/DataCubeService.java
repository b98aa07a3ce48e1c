/*
 * Stub backend: stands in for the company's DataCube service (report templates, the reports written on
 * them, who has read what, statistics, exports and the overview page), which cannot be had.
 */
package mimeno.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * State lives in the backend's data under "DataCube": templates (Metadata as the app's JSON text) and
 * reports, each report with its log (Created, Updated, Read entries) and each reader's count of log
 * entries seen. Times are UTC texts "yyyy-MM-dd'T'HH:mm:ss.SSS".
 */
public class DataCubeService extends Service {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
    private static final DateTimeFormatter LOCAL_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public DataCubeService() {
        super("datacube");
    }

    @Override
    protected void register() {
        prepare();
        route("GET", "Users/{userId}/UnreadSummary", signedIn(this::unreadSummary));
        route("POST", "ReportTemplateSummaries", signedIn(this::summaries));
        route("POST", "UserReportTemplates", signedIn(this::userTemplates));
        route("GET", "ManagedReportTemplates", signedIn(this::managedTemplates));
        route("POST", "ReportTemplates", signedIn(this::saveTemplate));
        route("PUT", "ReportTemplates/{id}", signedIn(this::saveTemplate));
        route("GET", "ReportTemplates/{id}", signedIn(this::template));
        route("POST", "ReportTemplates/{id}/Statistics", signedIn(this::statistics));
        route("POST", "ReportTemplates/{id}/Reports", signedIn(this::templateReports));
        route("POST", "ReportTemplates/{id}/MarkReadReports", signedIn(this::markReadTemplate));
        route("POST", "ReportTemplates/{id}/ExportReports", signedIn(this::export));
        route("POST", "Web/ReportTemplates/{id}/Reports/View", this::view);
        route("GET", "Reports", signedIn(this::reportsByCreator));
        route("POST", "Reports", signedIn(this::saveReport));
        route("PUT", "Reports/{id}", signedIn(this::saveReport));
        route("POST", "Reports/{id}/MarkRead", signedIn(this::markRead));
        route("GET", "Reports/{id}/Logs", signedIn(this::logs));
    }

    @Override
    protected void reset() {
        prepare();
    }

    /** Turns the seed into state: metadata texts, times from "DaysAgo", each report's Created entry. */
    private void prepare() {
        JSONObject dataCube = backend.data().getJSONObject("DataCube");
        LocalDateTime now = now();
        for (JSONObject template : list(dataCube, "ReportTemplates")) {
            template.put("Metadata", metadata(template.getJSONArray("Properties")));
            template.remove("Properties");
            String time = TIME.format(now.minusDays(template.getIntValue("DaysAgo")));
            template.put("CreatedTime", time);
            template.put("Timestamp", time);
        }
        for (JSONObject report : list(dataCube, "Reports")) {
            JSONObject template = find(list(dataCube, "ReportTemplates"), report.getString("TemplateId"));
            String time = TIME.format(now.minusDays(report.getIntValue("DaysAgo")));
            report.put("Subject", template.getString("Name"));
            report.put("TemplateTimestamp", template.getString("Timestamp"));
            report.put("CreatedTime", time);
            report.put("LastModifiedTime", time);
            report.put("Logs", new JSONArray());
            report.put("ReadCounts", new JSONObject());
            log(report, report.getString("CreatorUserId"), "Created", time);
        }
    }

    /** The properties as the app keeps them in a template's Metadata. */
    static String metadata(JSONArray properties) {
        JSONObject group = new JSONObject();
        group.put("Properties", properties);
        JSONArray groups = new JSONArray();
        groups.add(group);
        JSONObject metadata = new JSONObject();
        metadata.put("PropertyGroups", groups);
        return metadata.toJSONString();
    }

    // ---- state ----

    private List<JSONObject> templates() {
        return list(backend.data().getJSONObject("DataCube"), "ReportTemplates");
    }

    private List<JSONObject> reports() {
        return list(backend.data().getJSONObject("DataCube"), "Reports");
    }

    private static List<JSONObject> list(JSONObject owner, String key) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : owner.getJSONArray(key)) {
            list.add((JSONObject) o);
        }
        return list;
    }

    private static LocalDateTime now() {
        return LocalDateTime.now(ZoneOffset.UTC);
    }

    /** The user's role in the template ("Writer", "Viewer", "WriterAndViewer"), or null. */
    private static String role(JSONObject template, String userId) {
        for (Object o : template.getJSONArray("Participants")) {
            JSONObject participant = (JSONObject) o;
            if (participant.getString("UserId").equalsIgnoreCase(userId)) {
                return participant.getString("Role");
            }
        }
        return null;
    }

    private static boolean writes(JSONObject template, String userId) {
        String role = role(template, userId);
        return "Writer".equals(role) || "WriterAndViewer".equals(role);
    }

    private static boolean views(JSONObject template, String userId) {
        String role = role(template, userId);
        return "Viewer".equals(role) || "WriterAndViewer".equals(role);
    }

    private List<JSONObject> reportsOf(JSONObject template) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject report : reports()) {
            if (report.getString("TemplateId").equalsIgnoreCase(template.getString("Id"))) {
                list.add(report);
            }
        }
        return list;
    }

    private static void log(JSONObject report, String userId, String action, String time) {
        JSONObject entry = new JSONObject();
        entry.put("UserId", userId);
        entry.put("Action", action);
        entry.put("Time", time);
        report.getJSONArray("Logs").add(entry);
        // The author has seen what they did themselves.
        report.getJSONObject("ReadCounts").put(userId.toLowerCase(), report.getJSONArray("Logs").size());
    }

    /** Entries after the user's last read, by others; "Read" entries count only for the author. */
    private static int unread(JSONObject report, String userId) {
        JSONArray logs = report.getJSONArray("Logs");
        boolean author = report.getString("CreatorUserId").equalsIgnoreCase(userId);
        int count = 0;
        for (int i = report.getJSONObject("ReadCounts").getIntValue(userId.toLowerCase()); i < logs.size(); i++) {
            JSONObject entry = logs.getJSONObject(i);
            if (!entry.getString("UserId").equalsIgnoreCase(userId) && (author || !"Read".equals(entry.getString("Action")))) {
                count++;
            }
        }
        return count;
    }

    /** A reader other than the author leaves one "Read" entry for the author to see. */
    private static void markRead(JSONObject report, String userId) {
        boolean readBefore = false;
        for (Object o : report.getJSONArray("Logs")) {
            JSONObject entry = (JSONObject) o;
            readBefore |= "Read".equals(entry.getString("Action")) && entry.getString("UserId").equalsIgnoreCase(userId);
        }
        if (!readBefore && !report.getString("CreatorUserId").equalsIgnoreCase(userId)) {
            log(report, userId, "Read", TIME.format(now()));
        }
        report.getJSONObject("ReadCounts").put(userId.toLowerCase(), report.getJSONArray("Logs").size());
    }

    // ---- filters ----

    private static LocalDateTime time(String text) {
        if (text.contains("T")) {
            return LocalDateTime.parse(text.length() > 23 ? text.substring(0, 23) : text, TIME);
        }
        return LocalDateTime.parse(text, LOCAL_TIME);
    }

    /** The reports a filter body ({"Filter":{"CreatorUserIds","BeginTime","EndTime"}}) selects. */
    private static List<JSONObject> filter(List<JSONObject> reports, JSONObject body) {
        JSONObject filter = body.getJSONObject("Filter");
        List<JSONObject> list = new ArrayList<>();
        if (filter == null) {
            list.addAll(reports);
            return list;
        }
        LocalDateTime begin = filter.getString("BeginTime") == null ? null : time(filter.getString("BeginTime"));
        LocalDateTime end = filter.getString("EndTime") == null ? null : time(filter.getString("EndTime"));
        JSONArray creators = filter.getJSONArray("CreatorUserIds");
        for (JSONObject report : reports) {
            LocalDateTime created = time(report.getString("CreatedTime"));
            boolean creatorOk = creators == null || creators.isEmpty();
            for (int i = 0; !creatorOk && i < creators.size(); i++) {
                creatorOk = creators.getString(i).equalsIgnoreCase(report.getString("CreatorUserId"));
            }
            if (creatorOk && (begin == null || !created.isBefore(begin)) && (end == null || !created.isAfter(end))) {
                list.add(report);
            }
        }
        return list;
    }

    private static JSONObject value(JSONObject report, String propertyId) {
        for (Object o : report.getJSONArray("PropertyValues")) {
            JSONObject value = (JSONObject) o;
            if (value.getString("PropertyId").equalsIgnoreCase(propertyId)) {
                return value;
            }
        }
        return null;
    }

    /** Sorts reports by the body's first Sort: CreatedTime, or a property's value (reports without it last). */
    private static void sortReports(List<JSONObject> reports, JSONObject body) {
        JSONArray sorts = body.getJSONArray("Sort");
        JSONObject sort = sorts == null || sorts.isEmpty() ? new JSONObject() : sorts.getJSONObject(0);
        String propertyId = sort.getString("PropertyId");
        Comparator<JSONObject> order;
        if (propertyId == null) {
            order = Comparator.comparing(r -> r.getString("CreatedTime"));
        } else {
            order = Comparator.comparing((JSONObject r) -> value(r, propertyId) == null ? 1 : 0)
                    .thenComparing(r -> value(r, propertyId) == null ? 0L : value(r, propertyId).getLongValue("L0"))
                    .thenComparing(r -> value(r, propertyId) == null ? "" : String.valueOf(value(r, propertyId).getString("MS0")));
        }
        reports.sort(sort.getBooleanValue("IsAscending") ? order : order.reversed());
    }

    private static void sortTemplates(List<JSONObject> templates, JSONObject body) {
        JSONArray sorts = body.getJSONArray("Sort");
        JSONObject sort = sorts == null || sorts.isEmpty() ? new JSONObject() : sorts.getJSONObject(0);
        Comparator<JSONObject> order = "Name".equals(sort.getString("PropertyName"))
                ? Comparator.comparing(t -> t.getString("Name")) : Comparator.comparing(t -> t.getString("CreatedTime"));
        templates.sort(sort.getBooleanValue("IsAscending") ? order : order.reversed());
    }

    /** start as the app sends it: 0 for a refresh, otherwise the 1-based position of the first report. */
    private static List<JSONObject> page(List<JSONObject> list, Request request) {
        int start = Math.min(Math.max(Integer.parseInt(request.query("start")) - 1, 0), list.size());
        int count = Integer.parseInt(request.query("count"));
        return list.subList(start, Math.min(start + count, list.size()));
    }

    /** A report as the app reads it; with includedIds, only those properties' values. */
    private static JSONObject reportJson(JSONObject report, List<String> includedIds) {
        JSONObject json = new JSONObject();
        for (String key : new String[]{"Id", "TemplateId", "TemplateTimestamp", "CreatorUserId", "Subject", "Content", "CreatedTime", "LastModifiedTime"}) {
            json.put(key, report.get(key));
        }
        JSONArray values = new JSONArray();
        for (Object o : report.getJSONArray("PropertyValues")) {
            JSONObject value = (JSONObject) o;
            if (includedIds == null || includedIds.stream().anyMatch(id -> id.equalsIgnoreCase(value.getString("PropertyId")))) {
                values.add(value);
            }
        }
        json.put("PropertyValues", values);
        return json;
    }

    private static JSONArray userReports(List<JSONObject> reports, String userId, List<String> includedIds) {
        JSONArray array = new JSONArray();
        for (JSONObject report : reports) {
            JSONObject userReport = new JSONObject();
            userReport.put("ReportId", report.getString("Id"));
            userReport.put("Report", reportJson(report, includedIds));
            userReport.put("UnreadLogCount", unread(report, userId));
            array.add(userReport);
        }
        return array;
    }

    private static List<String> includedIds(JSONObject body) {
        List<String> ids = new ArrayList<>();
        JSONArray included = body.getJSONArray("IncludedProperties");
        for (int i = 0; included != null && i < included.size(); i++) {
            ids.add(included.getJSONObject(i).getString("Id"));
        }
        return ids;
    }

    private static JSONArray properties(JSONObject template) {
        return JSON.parseObject(template.getString("Metadata")).getJSONArray("PropertyGroups").getJSONObject(0).getJSONArray("Properties");
    }

    // ---- handlers ----

    private Response unreadSummary(Request request) {
        String userId = request.user.getString("Id");
        long newTemplates = 0;
        long unreadOwn = 0;
        long unreadViewed = 0;
        for (JSONObject template : templates()) {
            boolean written = false;
            for (JSONObject report : reportsOf(template)) {
                boolean own = report.getString("CreatorUserId").equalsIgnoreCase(userId);
                written |= own;
                if (own && unread(report, userId) > 0) {
                    unreadOwn++;
                } else if (!own && views(template, userId) && unread(report, userId) > 0) {
                    unreadViewed++;
                }
            }
            if (writes(template, userId) && !written) {
                newTemplates++;
            }
        }
        JSONObject summary = new JSONObject();
        summary.put("NewTemplateCount", newTemplates);
        summary.put("UnreadReportCount", unreadOwn);
        summary.put("UnreadViewerReportCount", unreadViewed);
        return Response.ok("UnreadSummary", summary);
    }

    /** The templates the user views, with the filter's report count, unread reports and the latest report. */
    private Response summaries(Request request) {
        String userId = request.user.getString("Id");
        JSONObject body = request.body();
        List<JSONObject> viewed = new ArrayList<>();
        for (JSONObject template : templates()) {
            if (views(template, userId)) {
                viewed.add(template);
            }
        }
        sortTemplates(viewed, body);
        JSONArray array = new JSONArray();
        for (JSONObject template : viewed) {
            List<JSONObject> all = reportsOf(template);
            JSONObject summary = new JSONObject();
            for (String key : new String[]{"Id", "CreatorUserId", "Name", "Timestamp", "Metadata"}) {
                summary.put(key, template.get(key));
            }
            summary.put("ReportCount", filter(all, body).size());
            long unread = all.stream().filter(r -> !r.getString("CreatorUserId").equalsIgnoreCase(userId) && unread(r, userId) > 0).count();
            summary.put("UnreadReportCount", unread);
            all.stream().max(Comparator.comparing(r -> r.getString("LastModifiedTime")))
                    .ifPresent(latest -> summary.put("LatestReport", reportJson(latest, null)));
            array.add(summary);
        }
        return Response.ok("ReportTemplateSummaries", array);
    }

    /** The templates the user writes on, new while the user has written none on it. */
    private Response userTemplates(Request request) {
        String userId = request.user.getString("Id");
        JSONObject body = request.body();
        List<JSONObject> written = new ArrayList<>();
        for (JSONObject template : templates()) {
            if (writes(template, userId)) {
                written.add(template);
            }
        }
        sortTemplates(written, body);
        JSONArray array = new JSONArray();
        for (JSONObject template : written) {
            List<JSONObject> all = reportsOf(template);
            JSONObject userTemplate = new JSONObject();
            userTemplate.put("ReportTemplate", template);
            userTemplate.put("IsNew", all.stream().noneMatch(r -> r.getString("CreatorUserId").equalsIgnoreCase(userId)));
            userTemplate.put("ReportCount", filter(all, body).size());
            array.add(userTemplate);
        }
        return Response.ok("UserReportTemplates", array);
    }

    private Response managedTemplates(Request request) {
        JSONArray array = new JSONArray();
        for (JSONObject template : templates()) {
            if (template.getString("CreatorUserId").equalsIgnoreCase(request.user.getString("Id"))) {
                array.add(template);
            }
        }
        return Response.ok("ReportTemplates", array);
    }

    /** Creates a template (POST) or changes the user's own template (PUT); each save is a new Timestamp. */
    private Response saveTemplate(Request request) {
        JSONObject body = request.body();
        if (body.getString("Name") == null || body.getString("Name").trim().isEmpty()) {
            return Response.code(3, "A template needs a name");
        }
        JSONObject template;
        String time = TIME.format(now());
        if (request.param("id") == null) {
            template = new JSONObject();
            template.put("Id", UUID.randomUUID().toString());
            template.put("CreatorUserId", request.user.getString("Id"));
            template.put("CreatedTime", time);
            backend.data().getJSONObject("DataCube").getJSONArray("ReportTemplates").add(template);
        } else {
            template = find(templates(), request.param("id"));
            if (template == null) {
                return Response.status(404);
            }
            if (!template.getString("CreatorUserId").equalsIgnoreCase(request.user.getString("Id"))) {
                return Response.code(2, "Only the template's maker may change it");
            }
        }
        template.put("Name", body.getString("Name"));
        template.put("Metadata", body.getString("Metadata"));
        template.put("StoreProductId", body.getString("StoreProductId"));
        template.put("Participants", body.getJSONArray("Participants") == null ? new JSONArray() : body.getJSONArray("Participants"));
        template.put("Timestamp", time);
        return Response.ok("ReportTemplate", template);
    }

    private Response template(Request request) {
        JSONObject template = find(templates(), request.param("id"));
        if (template == null) {
            return Response.status(404);
        }
        return Response.ok("ReportTemplate", template);
    }

    private Response statistics(Request request) {
        JSONObject template = find(templates(), request.param("id"));
        if (template == null) {
            return Response.status(404);
        }
        JSONObject body = request.body();
        List<JSONObject> reports = filter(reportsOf(template), body);
        List<String> ids = includedIds(body);
        long sum = 0;
        long max = 0;
        long min = 0;
        int count = 0;
        for (JSONObject report : reports) {
            JSONObject value = ids.isEmpty() ? null : value(report, ids.get(0));
            if (value != null) {
                long l0 = value.getLongValue("L0");
                max = count == 0 ? l0 : Math.max(max, l0);
                min = count == 0 ? l0 : Math.min(min, l0);
                sum += l0;
                count++;
            }
        }
        JSONObject statistics = new JSONObject();
        statistics.put("ReportCount", reports.size());
        statistics.put("L0Sum", sum);
        statistics.put("L0Average", count == 0 ? 0 : sum / count);
        statistics.put("L0Max", max);
        statistics.put("L0Min", min);
        return Response.ok("Statistics", statistics);
    }

    /** A template's filtered reports for a user holding one of the roleCombination roles. */
    private Response templateReports(Request request) {
        JSONObject template = find(templates(), request.param("id"));
        if (template == null) {
            return Response.status(404);
        }
        String userId = request.user.getString("Id");
        String role = role(template, userId);
        if (role == null || !List.of(request.query("roleCombination").split(",")).contains(role)) {
            return Response.code(2, "Not a participant in this role");
        }
        JSONObject body = request.body();
        List<JSONObject> reports = filter(reportsOf(template), body);
        sortReports(reports, body);
        return Response.ok("UserReports", userReports(page(reports, request), userId, includedIds(body)));
    }

    private Response reportsByCreator(Request request) {
        List<JSONObject> reports = new ArrayList<>();
        for (JSONObject report : reports()) {
            if (report.getString("CreatorUserId").equalsIgnoreCase(request.query("creatorUserId"))) {
                reports.add(report);
            }
        }
        reports.sort(Comparator.comparing((JSONObject r) -> r.getString("CreatedTime")).reversed());
        return Response.ok("UserReports", userReports(page(reports, request), request.user.getString("Id"), null));
    }

    /** Submits a report (POST) or changes the user's own report (PUT); required properties must have values. */
    private Response saveReport(Request request) {
        String userId = request.user.getString("Id");
        JSONObject body = request.body();
        JSONObject report = request.param("id") == null ? null : find(reports(), request.param("id"));
        if (request.param("id") != null && report == null) {
            return Response.status(404);
        }
        JSONObject template = find(templates(), report == null ? body.getString("TemplateId") : report.getString("TemplateId"));
        if (template == null) {
            return Response.status(404);
        }
        if (report == null ? !writes(template, userId) : !report.getString("CreatorUserId").equalsIgnoreCase(userId)) {
            return Response.code(2, "Not a writer of this template");
        }
        JSONArray values = body.getJSONArray("PropertyValues") == null ? new JSONArray() : body.getJSONArray("PropertyValues");
        for (Object o : properties(template)) {
            JSONObject property = (JSONObject) o;
            JSONObject value = null;
            for (Object v : values) {
                if (((JSONObject) v).getString("PropertyId").equalsIgnoreCase(property.getString("Id"))) {
                    value = (JSONObject) v;
                }
            }
            boolean text = "String".equals(property.getString("Type")) || "SingleSelection".equals(property.getString("Type"));
            boolean empty = value == null || (text && (value.getString("MS0") == null || value.getString("MS0").isEmpty()));
            if (!property.getBooleanValue("IsOptional") && empty) {
                return Response.code(3, property.getString("DisplayName") + " is required");
            }
        }
        String time = TIME.format(now());
        if (report == null) {
            report = new JSONObject();
            report.put("Id", UUID.randomUUID().toString());
            report.put("TemplateId", template.getString("Id"));
            report.put("CreatorUserId", userId);
            report.put("Subject", template.getString("Name"));
            report.put("CreatedTime", time);
            report.put("Logs", new JSONArray());
            report.put("ReadCounts", new JSONObject());
            log(report, userId, "Created", time);
            backend.data().getJSONObject("DataCube").getJSONArray("Reports").add(report);
        } else {
            log(report, userId, "Updated", time);
        }
        report.put("TemplateTimestamp", template.getString("Timestamp"));
        report.put("Content", body.getString("Content"));
        report.put("PropertyValues", values);
        report.put("LastModifiedTime", time);
        pushReport(template, report, userId);
        return Response.ok("Report", reportJson(report, null));
    }

    /** Tells the template's viewers through the push server that a report was written or changed, the author excepted. */
    private void pushReport(JSONObject template, JSONObject report, String authorId) {
        JSONObject payload = new JSONObject();
        payload.put("ReportId", report.getString("Id"));
        for (Object o : template.getJSONArray("Participants")) {
            String viewerId = ((JSONObject) o).getString("UserId");
            if (views(template, viewerId) && !viewerId.equalsIgnoreCase(authorId)) {
                backend.push(viewerId, "054C4BA3-6A80-43A1-9684-80E903F76A44:" + payload.toJSONString());
            }
        }
    }

    private Response markRead(Request request) {
        JSONObject report = find(reports(), request.param("id"));
        if (report == null) {
            return Response.status(404);
        }
        markRead(report, request.user.getString("Id"));
        return Response.code(0, "");
    }

    private Response markReadTemplate(Request request) {
        JSONObject template = find(templates(), request.param("id"));
        if (template == null) {
            return Response.status(404);
        }
        for (JSONObject report : reportsOf(template)) {
            markRead(report, request.user.getString("Id"));
        }
        return Response.code(0, "");
    }

    private Response logs(Request request) {
        JSONObject report = find(reports(), request.param("id"));
        if (report == null) {
            return Response.status(404);
        }
        return Response.ok("ReportLogs", report.getJSONArray("Logs"));
    }

    // ---- export and overview ----

    /** The filtered reports as rows: writer, time, each property, notes (header row first). */
    private List<List<String>> table(JSONObject template, JSONObject body) {
        List<JSONObject> reports = filter(reportsOf(template), body);
        sortReports(reports, body);
        JSONArray properties = properties(template);
        List<List<String>> rows = new ArrayList<>();
        List<String> header = new ArrayList<>(List.of("Writer", "Time"));
        for (Object o : properties) {
            header.add(((JSONObject) o).getString("DisplayName"));
        }
        header.add("Notes");
        rows.add(header);
        for (JSONObject report : reports) {
            JSONObject writer = backend.user(report.getString("CreatorUserId"));
            List<String> row = new ArrayList<>();
            row.add(writer == null ? "" : writer.getString("Name"));
            row.add(report.getString("CreatedTime").substring(0, 16).replace('T', ' '));
            for (Object o : properties) {
                JSONObject property = (JSONObject) o;
                row.add(text(property.getString("Type"), value(report, property.getString("Id"))));
            }
            row.add(report.getString("Content") == null ? "" : report.getString("Content"));
            rows.add(row);
        }
        return rows;
    }

    private static String text(String type, JSONObject value) {
        if (value == null) {
            return "";
        }
        long l0 = value.getLongValue("L0");
        switch (type) {
            case "Percentage":
            case "Currency":
            case "Decimal6Places":
                return new DecimalFormat("0.######").format(l0 / 1000000.0);
            case "Integer":
                return String.valueOf(l0);
            case "Date":
            case "DateTime":
            case "TimeSpan":
                return l0 == 0 ? "" : TIME.format(LocalDateTime.ofEpochSecond(l0 / 1000, 0, ZoneOffset.UTC)).substring(0, 16).replace('T', ' ');
            default:
                return value.getString("MS0") == null ? "" : value.getString("MS0");
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A spreadsheet (SpreadsheetML, which spreadsheet programs open as .xls) of the filtered reports. */
    private Response export(Request request) {
        JSONObject template = find(templates(), request.param("id"));
        if (template == null) {
            return Response.status(404);
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\" xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\">\n"
                + "<Worksheet ss:Name=\"" + escape(template.getString("Name")) + "\"><Table>\n");
        for (List<String> row : table(template, request.body())) {
            xml.append("<Row>");
            for (String cell : row) {
                xml.append("<Cell><Data ss:Type=\"String\">").append(escape(cell)).append("</Data></Cell>");
            }
            xml.append("</Row>\n");
        }
        xml.append("</Table></Worksheet></Workbook>\n");
        return Response.bytes("application/vnd.ms-excel", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The overview page: the filtered reports as a table; the user comes from the accessToken query. */
    private Response view(Request request) {
        if (backend.userOfToken(request.query("accessToken")) == null) {
            return Response.status(401);
        }
        JSONObject template = find(templates(), request.param("id"));
        if (template == null) {
            return Response.status(404);
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(template.getString("Name"))).append("</title></head><body><table>\n");
        for (List<String> row : table(template, request.body())) {
            html.append("<tr>");
            for (String cell : row) {
                html.append("<td>").append(escape(cell)).append("</td>");
            }
            html.append("</tr>\n");
        }
        html.append("</table></body></html>\n");
        return Response.bytes("text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }
}
