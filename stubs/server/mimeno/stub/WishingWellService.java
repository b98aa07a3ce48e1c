/*
 * Stub backend: stands in for the company's WishingWell service (requests that go to approvers): the
 * wish templates, wishes with their applicant, approvers (by level) and observers and each one's
 * status, each wish's log with attachments, each user's read mark per wish. An approver's answer
 * moves the wish's status: a rejection rejects it, the last acceptance approves it.
 */
package mimeno.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class WishingWellService extends Service {

    static final String[] STATUSES = {"Draft", "Processing", "Approved", "Rejected", "Cancelled"};
    static final int PROCESSING = 1;
    static final int APPROVED = 2;
    static final int REJECTED = 3;
    static final int CANCELLED = 4;

    static final String[] ROLES = {"Applicant", "Approver", "Observer"};
    static final int APPLICANT = 0;
    static final int APPROVER = 1;

    static final String[] PARTICIPANT_STATUSES = {"Unread", "Read", "Accepted", "Rejected"};
    static final int UNREAD = 0;
    static final int READ = 1;
    static final int ACCEPTED = 2;

    static final String[] SORTS = {"CreatedTimeDescending", "DueTimeAscending", "UpdateTimeDescending", "TimestampDescending"};

    /** Wishes by id (lower case), as the app reads them. */
    private final Map<String, JSONObject> wishes = new LinkedHashMap<>();
    /** Each wish's log, oldest first. */
    private final Map<String, List<JSONObject>> logs = new HashMap<>();
    /** Wish id, then user id (lower case), to the time up to which the user has read the log. */
    private final Map<String, Map<String, String>> readMarks = new HashMap<>();
    /** The files uploaded to each wish. */
    private final Attachments attachments = new Attachments();
    private JSONArray templateGroups = new JSONArray();

    public WishingWellService() {
        super("wishingwell");
    }

    @Override
    protected void register() {
        route("GET", "WishTemplateGroups", signedIn(this::getTemplateGroups));
        route("GET", "Users/{userId}/ParticipatedWishCounts", pathUser(this::getCounts));
        route("GET", "Users/{userId}/ParticipatedWishes", pathUser(this::getWishes));
        route("POST", "Users/{userId}/Wishes/{wishId}/MarkRead", pathUser(this::markRead));
        route("POST", "Wishes", signedIn(this::createWish));
        route("GET", "Wishes/{wishId}", signedIn(this::getWish));
        route("POST", "Wishes/{wishId}/Update", signedIn(this::updateWish));
        route("POST", "Wishes/{wishId}/Participants/UpdateStatus", signedIn(this::updateParticipantStatus));
        route("GET", "Wishes/{wishId}/Logs", signedIn(this::getLogs));
        route("POST", "Wishes/{wishId}/Logs", signedIn(this::createLog));
        route("POST", "Wishes/{wishId}/Attachments", signedIn(this::upload));
        route("GET", "Wishes/{wishId}/Attachments/{attachmentId}", this::download);
        route("GET", "Wishes/{wishId}/Attachments/{attachmentId}/Preview", this::download);
        reset();
    }

    /** Back to the seed's "WishingWell": TemplateGroups, and Wishes each with its Logs. */
    @Override
    protected void reset() {
        wishes.clear();
        logs.clear();
        readMarks.clear();
        attachments.clear();
        JSONObject seed = backend.data().getJSONObject("WishingWell");
        templateGroups = seed.getJSONArray("TemplateGroups");
        JSONArray seedWishes = seed.getJSONArray("Wishes");
        for (int i = 0; i < seedWishes.size(); i++) {
            JSONObject wish = JSON.parseObject(seedWishes.getJSONObject(i).toJSONString());
            JSONArray seedLogs = (JSONArray) wish.remove("Logs");
            String id = key(wish.getString("Id"));
            List<JSONObject> wishLogs = new ArrayList<>();
            for (int j = 0; seedLogs != null && j < seedLogs.size(); j++) {
                JSONObject log = seedLogs.getJSONObject(j);
                log.put("WishId", wish.getString("Id"));
                wishLogs.add(log);
            }
            wishes.put(id, wish);
            logs.put(id, wishLogs);
            // Each participant has read the log up to its own last change.
            Map<String, String> marks = new HashMap<>();
            for (JSONObject participant : participants(wish)) {
                if (participant.getIntValue("Status") != UNREAD) {
                    marks.put(key(participant.getString("UserId")), wish.getString("Timestamp"));
                }
            }
            readMarks.put(id, marks);
        }
    }

    private static List<JSONObject> participants(JSONObject wish) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = wish.getJSONArray("Participants");
        for (int i = 0; array != null && i < array.size(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    /** The user's participant entry in the role, or null. */
    private static JSONObject participant(JSONObject wish, String userId, int role) {
        for (JSONObject participant : participants(wish)) {
            if (key(participant.getString("UserId")).equals(userId) && participant.getIntValue("Role") == role) {
                return participant;
            }
        }
        return null;
    }

    private static boolean isParticipant(JSONObject wish, String userId) {
        for (JSONObject participant : participants(wish)) {
            if (key(participant.getString("UserId")).equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /** The wish of the path, when the signed-in user takes part in it; else null. */
    private JSONObject visibleWish(Request request) {
        JSONObject wish = wishes.get(key(request.param("wishId")));
        return wish != null && isParticipant(wish, me(request)) ? wish : null;
    }

    /** A value of a JSON body whatever the letter case of its key (fastjson writes camelCase). */
    private static Object value(JSONObject body, String name) {
        for (Map.Entry<String, Object> entry : body.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /** An enum sent by number or by name; -1 when missing or unknown. */
    private static int enumValue(Object value, String[] names) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return value == null ? -1 : Arrays.asList(names).indexOf(value.toString());
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }

    /** The logs of others the user has not read. */
    private int unreadCount(String wishId, String userId) {
        String mark = readMarks.get(wishId).getOrDefault(userId, "");
        int count = 0;
        for (JSONObject log : logs.get(wishId)) {
            if (!key(log.getString("CreatorUserId")).equals(userId) && log.getString("CreatedTime").compareTo(mark) > 0) {
                count++;
            }
        }
        return count;
    }

    /** The wish's log with this id, or null. */
    JSONObject log(String wishId, String logId) {
        List<JSONObject> wishLogs = logs.get(key(wishId));
        return wishLogs == null ? null : find(wishLogs, logId);
    }

    private JSONObject addLog(JSONObject wish, String userId, String logId, String text, String attachmentsJson) {
        JSONObject log = new JSONObject();
        log.put("Id", logId == null || logId.isEmpty() ? UUID.randomUUID().toString() : logId);
        log.put("WishId", wish.getString("Id"));
        log.put("CreatorUserId", userId);
        log.put("Text", text);
        log.put("AttachmentsJson", attachmentsJson);
        String now = stamp();
        log.put("CreatedTime", now);
        logs.get(key(wish.getString("Id"))).add(log);
        readMarks.get(key(wish.getString("Id"))).put(userId, now);
        wish.put("Timestamp", now);
        pushNewLog(wish, userId, text);
        return log;
    }

    /** Tells the wish's other participants through the push server that its log has a new entry. */
    private void pushNewLog(JSONObject wish, String creatorId, String text) {
        JSONObject payload = new JSONObject();
        payload.put("WishId", wish.getString("Id"));
        payload.put("Text", backend.user(creatorId).getString("Name") + ": " + text);
        Set<String> userIds = new LinkedHashSet<>();
        for (JSONObject participant : participants(wish)) {
            userIds.add(key(participant.getString("UserId")));
        }
        userIds.remove(key(creatorId));
        for (String userId : userIds) {
            backend.push(userId, "EA27E685-13FD-40C0-B2FF-1229F4A854B6:" + payload.toJSONString());
        }
    }

    private void close(JSONObject wish, int status) {
        wish.put("Status", status);
        wish.put("ClosedTime", stamp());
        if (status == APPROVED) {
            wish.put("CompletedTime", wish.getString("ClosedTime"));
        }
    }

    private Response getTemplateGroups(Request request) {
        JSONArray groups = new JSONArray();
        for (int i = 0; i < templateGroups.size(); i++) {
            JSONObject group = JSON.parseObject(templateGroups.getJSONObject(i).toJSONString());
            if (!"true".equalsIgnoreCase(request.query("includingTemplates"))) {
                group.remove("Templates");
            }
            groups.add(group);
        }
        return Response.ok("WishTemplateGroups", groups);
    }

    /** The wishes the path's user (the signed-in one) takes part in with a status of the combination. */
    private List<JSONObject> userWishes(Request request, String userId) {
        List<Integer> statuses = numbers(request.query("wishStatusCombination"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject wish : wishes.values()) {
            if (isParticipant(wish, userId) && (statuses.isEmpty() || statuses.contains(wish.getIntValue("Status")))) {
                list.add(wish);
            }
        }
        return list;
    }

    /** "1|3" gives [1, 3]; empty gives []. */
    private static List<Integer> numbers(String combination) {
        List<Integer> list = new ArrayList<>();
        if (combination != null) {
            for (String part : combination.split("\\|")) {
                if (!part.isEmpty()) {
                    list.add(Integer.parseInt(part));
                }
            }
        }
        return list;
    }

    private static boolean closedBefore(JSONObject wish, String time) {
        String closed = wish.getString("ClosedTime");
        return closed != null && closed.compareTo(time) < 0;
    }

    /**
     * Per role: the wishes closed before the splitter and the others (open, or closed later), and
     * their unread logs.
     */
    private Response getCounts(Request request) {
        String me = me(request);
        String splitter = text(request.query("closedTimeSplitter"));
        JSONArray counts = new JSONArray();
        for (int role = 0; role < ROLES.length; role++) {
            int before = 0, after = 0, beforeUnread = 0, afterUnread = 0;
            for (JSONObject wish : userWishes(request, me)) {
                if (participant(wish, me, role) == null) {
                    continue;
                }
                int unread = unreadCount(key(wish.getString("Id")), me);
                if (closedBefore(wish, splitter)) {
                    before++;
                    beforeUnread += unread;
                } else {
                    after++;
                    afterUnread += unread;
                }
            }
            JSONObject count = new JSONObject();
            count.put("Role", role);
            count.put("BeforeClosedTimeSplitterCount", before);
            count.put("AfterClosedTimeSplitterCount", after);
            count.put("BeforeClosedTimeSplitterUnreadLogCount", beforeUnread);
            count.put("AfterClosedTimeSplitterUnreadLogCount", afterUnread);
            counts.add(count);
        }
        return Response.ok("ParticipatedWishCounts", counts);
    }

    /**
     * A page of the user's wishes: in one of the roles (none = any), not closed before
     * beginClosedTime, closed before endClosedTime, with the key words in subject or content,
     * in the sort order; each with the user's unread log count.
     */
    private Response getWishes(Request request) {
        String me = me(request);
        List<Integer> roles = numbers(request.query("participantRoleCombination"));
        String begin = text(request.query("beginClosedTime"));
        String end = text(request.query("endClosedTime"));
        String keywords = text(request.query("keywords")).toLowerCase();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject wish : userWishes(request, me)) {
            boolean inRole = roles.isEmpty();
            for (int role : roles) {
                inRole |= participant(wish, me, role) != null;
            }
            if (!inRole || (!begin.isEmpty() && closedBefore(wish, begin)) || (!end.isEmpty() && !closedBefore(wish, end))) {
                continue;
            }
            if (!keywords.isEmpty() && !(text(wish.get("Subject")) + " " + text(wish.get("Content"))).toLowerCase().contains(keywords)) {
                continue;
            }
            list.add(wish);
        }
        int sort = Math.max(0, Arrays.asList(SORTS).indexOf(text(request.query("sort"))));
        String field = sort == 0 ? "CreatedTime" : sort == 1 ? "DueTime" : "Timestamp";
        Comparator<JSONObject> order = Comparator.comparing(wish -> text(wish.get(field)));
        list.sort(sort == 1 ? order : order.reversed());
        int start = Integer.parseInt(text(request.query("start")).isEmpty() ? "0" : request.query("start"));
        int count = Integer.parseInt(text(request.query("count")).isEmpty() ? "20" : request.query("count"));
        JSONArray result = new JSONArray();
        for (int i = start; i < list.size() && i < start + count; i++) {
            JSONObject wish = list.get(i);
            JSONObject userWish = new JSONObject();
            userWish.put("WishId", wish.getString("Id"));
            userWish.put("Wish", wish);
            userWish.put("UnreadLogCount", unreadCount(key(wish.getString("Id")), me));
            result.add(userWish);
        }
        return Response.json(result);
    }

    private Response getWish(Request request) {
        JSONObject wish = visibleWish(request);
        return wish == null ? Response.status(404) : Response.json(wish);
    }

    /** The user has read the wish's log: an unread participant becomes a reader. */
    private Response markRead(Request request) {
        String me = me(request);
        JSONObject wish = visibleWish(request);
        if (wish == null) {
            return Response.code(-1, "No such wish");
        }
        readMarks.get(key(wish.getString("Id"))).put(me, stamp());
        for (JSONObject participant : participants(wish)) {
            if (key(participant.getString("UserId")).equals(me) && participant.getIntValue("Status") == UNREAD) {
                participant.put("Status", READ);
            }
        }
        return Response.code(0, "");
    }

    /**
     * An approver's answer: Accepted or Rejected, while the wish waits for approval and the
     * approver has not answered (else -3). The answer is written to the log.
     */
    private Response updateParticipantStatus(Request request) {
        String me = me(request);
        JSONObject wish = visibleWish(request);
        if (wish == null) {
            return Response.code(-1, "No such wish");
        }
        JSONObject body = request.body();
        int status = enumValue(value(body, "Status"), PARTICIPANT_STATUSES);
        JSONObject approver = participant(wish, key(text(value(body, "UserId"))), enumValue(value(body, "Role"), ROLES));
        if (approver == null || !key(approver.getString("UserId")).equals(me) || approver.getIntValue("Role") != APPROVER
                || (status != ACCEPTED && status != REJECTED)) {
            return Response.code(-2, "Not an approver's answer");
        }
        if (wish.getIntValue("Status") != PROCESSING || approver.getIntValue("Status") > READ) {
            return Response.code(-3, "The wish does not wait for this answer");
        }
        approver.put("Status", status);
        if (status == REJECTED) {
            close(wish, REJECTED);
        } else {
            boolean all = true;
            for (JSONObject participant : participants(wish)) {
                all &= participant.getIntValue("Role") != APPROVER || participant.getIntValue("Status") == ACCEPTED;
            }
            if (all) {
                close(wish, APPROVED);
            }
        }
        addLog(wish, me, null, status == ACCEPTED ? "Approved" : "Rejected", "");
        JSONObject result = new JSONObject();
        result.put("Code", 0);
        result.put("WishTimestamp", wish.getString("Timestamp"));
        result.put("WishStatus", wish.getIntValue("Status"));
        return Response.json(result);
    }

    /**
     * The applicant's changes while the wish waits for approval (else -3): subject, content and
     * materials as sent; a Cancelled status cancels it.
     */
    private Response updateWish(Request request) {
        String me = me(request);
        JSONObject wish = visibleWish(request);
        if (wish == null || participant(wish, me, APPLICANT) == null) {
            return Response.code(-1, "No such wish of the user");
        }
        if (wish.getIntValue("Status") != PROCESSING) {
            return Response.code(-3, "The wish is closed");
        }
        JSONObject body = request.body();
        for (String field : new String[]{"Subject", "Content", "MaterialsJson"}) {
            if (value(body, field) != null) {
                wish.put(field, text(value(body, field)));
            }
        }
        if (enumValue(value(body, "Status"), STATUSES) == CANCELLED) {
            close(wish, CANCELLED);
            addLog(wish, me, null, "Cancelled", "");
        } else {
            wish.put("Timestamp", stamp());
        }
        return Response.code(0, "");
    }

    /** A new wish of the signed-in user, to the approvers and observers it names. */
    private Response createWish(Request request) {
        String me = me(request);
        JSONObject body = request.body();
        JSONObject wish = new JSONObject();
        String id = UUID.randomUUID().toString();
        String now = stamp();
        long readableId = 1;
        for (JSONObject other : wishes.values()) {
            readableId = Math.max(readableId, other.getLongValue("ReadableId") + 1);
        }
        wish.put("Id", id);
        wish.put("CorporationId", backend.data().getJSONObject("Corporation").getString("Id"));
        wish.put("ReadableId", readableId);
        for (String field : new String[]{"Subject", "Content", "MaterialsJson", "TemplateId", "TemplateMetadata", "BriefInformationJson"}) {
            wish.put(field, text(value(body, field)));
        }
        wish.put("Importance", Math.max(0, enumValue(value(body, "Importance"), new String[]{"Normal", "High"})));
        wish.put("Status", PROCESSING);
        wish.put("CreatedTime", now);
        wish.put("DueTime", now);
        wish.put("Timestamp", now);
        Object extension = value(body, "Extension");
        JSONObject slots = new JSONObject();
        slots.put("US0", extension instanceof JSONObject ? text(value((JSONObject) extension, "US0")) : "");
        wish.put("Extension", slots);
        JSONArray participants = new JSONArray();
        JSONObject applicant = new JSONObject();
        applicant.put("UserId", request.user.getString("Id"));
        applicant.put("Role", APPLICANT);
        applicant.put("Status", READ);
        applicant.put("Position", 0);
        participants.add(applicant);
        Object sent = value(body, "Participants");
        for (int i = 0; sent instanceof JSONArray && i < ((JSONArray) sent).size(); i++) {
            JSONObject item = ((JSONArray) sent).getJSONObject(i);
            int role = enumValue(value(item, "Role"), ROLES);
            String userId = text(value(item, "UserId"));
            if (role == APPLICANT || role < 0 || backend.user(userId) == null) {
                continue;
            }
            JSONObject participant = new JSONObject();
            participant.put("UserId", backend.user(userId).getString("Id"));
            participant.put("Role", role);
            participant.put("Status", UNREAD);
            participant.put("Position", value(item, "Position") == null ? 0 : ((Number) value(item, "Position")).longValue());
            participants.add(participant);
        }
        wish.put("Participants", participants);
        wishes.put(key(id), wish);
        logs.put(key(id), new ArrayList<>());
        Map<String, String> marks = new HashMap<>();
        marks.put(me, now);
        readMarks.put(key(id), marks);
        return Response.ok("Wish", wish);
    }

    /** Skipping the newest start logs, the next count older ones, oldest first. */
    private Response getLogs(Request request) {
        JSONObject wish = visibleWish(request);
        if (wish == null) {
            return Response.code(-1, "No such wish");
        }
        List<JSONObject> all = logs.get(key(wish.getString("Id")));
        int start = Integer.parseInt(text(request.query("start")).isEmpty() ? "0" : request.query("start"));
        int count = Integer.parseInt(text(request.query("count")).isEmpty() ? "20" : request.query("count"));
        int to = Math.max(0, all.size() - start);
        int from = Math.max(0, to - count);
        return Response.ok("WishLogs", new JSONArray(new ArrayList<>(all.subList(from, to))));
    }

    /** Body: Id, Text, AttachmentsJson; a participant's log (an empty one gives -2). */
    private Response createLog(Request request) {
        JSONObject wish = visibleWish(request);
        if (wish == null) {
            return Response.code(-1, "No such wish");
        }
        JSONObject body = request.body();
        String text = text(value(body, "Text"));
        String attachments = text(value(body, "AttachmentsJson"));
        if (text.isEmpty() && attachments.isEmpty()) {
            return Response.code(-2, "Empty log");
        }
        JSONObject log = addLog(wish, request.user.getString("Id"), text(value(body, "Id")), text, attachments);
        return Response.ok("WishLog", log);
    }

    /** Keeps the body (the file's bytes) for the wish; answers its new "AttachmentId". */
    private Response upload(Request request) {
        if (visibleWish(request) == null || request.bytes.length == 0) {
            return Response.code(-1, "No wish or no file");
        }
        return attachments.upload(request.param("wishId"), request);
    }

    /** The attachment's bytes (for a preview too, whatever size it asks for); 404 for an unknown one. */
    private Response download(Request request) {
        return attachments.file(request.param("wishId"), request.param("attachmentId"));
    }
}
