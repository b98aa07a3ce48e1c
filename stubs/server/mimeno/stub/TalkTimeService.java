/*
 * Stub backend: stands in for the company's TalkTime (chat) service: talks, their participants, each
 * user's settings and read mark per talk, messages in order, and a Skype meeting link per talk.
 */
package mimeno.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TalkTimeService extends Service {

    static final int ONE_TO_ONE = 0;
    static final int GROUP = 1;
    static final int CREATOR = 0;
    static final int ATTENDEE = 1;

    static class Talk {
        String id;
        String name;
        int type;
        String createdDate;
        String imageId = UUID.randomUUID().toString();
        /** User id (lower case) to role, in the order they joined. */
        final Map<String, Integer> participants = new LinkedHashMap<>();
        final List<JSONObject> messages = new ArrayList<>();
        /** User id (lower case) to the time up to which that user has read the talk. */
        final Map<String, String> readMarks = new HashMap<>();
        JSONObject skypeMeeting;
    }

    private final Map<String, Talk> talks = new LinkedHashMap<>();
    /** The files uploaded to each talk. */
    private final Attachments attachments = new Attachments();

    public TalkTimeService() {
        super("talktime");
    }

    @Override
    protected void reset() {
        talks.clear();
        attachments.clear();
    }

    @Override
    protected void register() {
        route("GET", "Talks/{talkId}", signedIn(this::getTalk));
        route("POST", "Talks", signedIn(this::createTalk));
        route("POST", "Talks/{talkId}/Update", signedIn(this::updateTalk));
        route("POST", "Talks/{talkId}/Participants/Add", signedIn(this::addParticipants));
        route("POST", "Talks/{talkId}/Participants/Remove", signedIn(this::removeParticipants));
        route("POST", "Talks/{talkId}/Messages", signedIn(this::createMessage));
        route("GET", "Users/{userId}/Talks", pathUser(this::getUserTalks));
        route("GET", "Users/{userId}/QueryTalk", pathUser(this::queryTalk));
        route("GET", "Users/{userId}/NewMessageTalks", pathUser(this::getNewMessageTalks));
        route("GET", "Users/{userId}/Talks/{talkId}/Messages", pathUser(this::getMessages));
        route("POST", "Users/{userId}/Talks/{talkId}/MarkRead", pathUser(this::markRead));
        route("GET", "SkypeMeetings/Fetch", signedIn(this::fetchSkypeMeeting));
        route("POST", "Talks/{talkId}/Attachments", signedIn(this::uploadAttachment));
        route("GET", "Talks/{talkId}/Attachments/{attachmentId}", this::getAttachment);
        route("GET", "Talks/{talkId}/Attachments/{attachmentId}/Preview", this::getAttachmentPreview);
    }

    private Talk talk(Request request) {
        return talks.get(key(request.param("talkId")));
    }

    /** The talk's message with this id, or null. */
    JSONObject message(String talkId, String messageId) {
        Talk talk = talks.get(key(talkId));
        return talk == null ? null : find(talk.messages, messageId);
    }

    private JSONObject talkJson(Talk talk, String userId) {
        JSONObject json = new JSONObject();
        json.put("Id", talk.id);
        json.put("Name", talk.name);
        json.put("Type", talk.type);
        json.put("CreatedDate", talk.createdDate);
        JSONArray participants = new JSONArray();
        for (Map.Entry<String, Integer> participant : talk.participants.entrySet()) {
            JSONObject p = new JSONObject();
            p.put("TalkId", talk.id);
            p.put("UserId", participant.getKey());
            p.put("Role", participant.getValue());
            participants.add(p);
        }
        json.put("Participants", participants);
        JSONObject userTalk = new JSONObject();
        userTalk.put("TalkId", talk.id);
        userTalk.put("UserId", userId);
        userTalk.put("NeedNotification", true);
        userTalk.put("Image", talk.imageId);
        userTalk.put("Timestamp", talk.readMarks.getOrDefault(userId, talk.createdDate));
        json.put("UserTalk", userTalk);
        return json;
    }

    /** The messages of others the user has not read, oldest first. */
    private static List<JSONObject> unread(Talk talk, String userId) {
        List<JSONObject> unread = new ArrayList<>();
        String mark = talk.readMarks.getOrDefault(userId, "");
        for (JSONObject message : talk.messages) {
            if (!key(message.getString("CreatorUserId")).equals(userId)
                    && message.getString("CreatedDate").compareTo(mark) > 0) {
                unread.add(message);
            }
        }
        return unread;
    }

    private void join(Talk talk, String userId, int role) {
        talk.participants.put(userId, role);
        talk.readMarks.put(userId, stamp());
    }

    /** A notice in the talk from the service, e.g. "Alice Chen added Bob Li". */
    private void systemMessage(Talk talk, String actorId, String text) {
        JSONObject message = new JSONObject();
        message.put("Id", UUID.randomUUID().toString());
        message.put("TalkId", talk.id);
        message.put("CreatorUserId", actorId);
        message.put("Type", 1);
        message.put("Text", text);
        message.put("AttachmentsJson", "");
        message.put("CreatedDate", stamp());
        talk.messages.add(message);
        pushNewMessage(talk, actorId);
    }

    /** Tells the talk's other participants through the push server that it has a new message. */
    private void pushNewMessage(Talk talk, String creatorId) {
        JSONObject payload = new JSONObject();
        payload.put("TalkId", talk.id);
        for (String userId : talk.participants.keySet()) {
            if (!userId.equals(key(creatorId))) {
                backend.push(userId, "4C553C91-C6FF-4195-A392-0A475C4764FB:NewMessage:" + payload.toJSONString());
            }
        }
    }

    private String userName(String userId) {
        JSONObject user = backend.user(userId);
        return user == null ? userId : user.getString("Name");
    }

    private Response getTalk(Request request) {
        String me = me(request);
        Talk talk = talk(request);
        if (talk == null || !talk.participants.containsKey(me)) {
            return Response.status(404);
        }
        return Response.ok("Talk", talkJson(talk, me));
    }

    /**
     * Body: Name, Type, Participants [{UserId, Role}]. The signed-in user is the creator. A
     * one-to-one talk that already exists for the two users is given again instead of a second one.
     */
    private Response createTalk(Request request) {
        String me = me(request);
        JSONObject body = request.body();
        List<String> users = new ArrayList<>();
        users.add(me);
        JSONArray participants = body.getJSONArray("Participants");
        for (int i = 0; participants != null && i < participants.size(); i++) {
            String userId = key(participants.getJSONObject(i).getString("UserId"));
            if (backend.user(userId) == null) {
                return Response.status(400);
            }
            if (!users.contains(userId)) {
                users.add(userId);
            }
        }
        int type = body.getIntValue("Type");
        if (users.size() < 2 || (type == ONE_TO_ONE && users.size() != 2)) {
            return Response.status(400);
        }
        Talk talk = type == ONE_TO_ONE ? findOneToOne(me, users.get(1)) : null;
        if (talk == null) {
            talk = new Talk();
            talk.id = UUID.randomUUID().toString();
            talk.name = body.getString("Name") == null ? "" : body.getString("Name");
            talk.type = type;
            talk.createdDate = stamp();
            for (String userId : users) {
                join(talk, userId, userId.equals(me) ? CREATOR : ATTENDEE);
            }
            talks.put(talk.id, talk);
        }
        JSONObject result = new JSONObject();
        result.put("Code", 0);
        result.put("TalkId", talk.id);
        result.put("TalkImageId", talk.imageId);
        return Response.json(result);
    }

    private Talk findOneToOne(String userId, String targetUserId) {
        for (Talk talk : talks.values()) {
            if (talk.type == ONE_TO_ONE && talk.participants.size() == 2
                    && talk.participants.containsKey(userId) && talk.participants.containsKey(targetUserId)) {
                return talk;
            }
        }
        return null;
    }

    /** Body: Name. -30 no such talk, -60 the user is not in it. */
    private Response updateTalk(Request request) {
        String me = me(request);
        Talk talk = talk(request);
        if (talk == null) {
            return Response.code(-30, "No such talk");
        }
        if (!talk.participants.containsKey(me)) {
            return Response.code(-60, "Not a participant");
        }
        talk.name = request.body().getString("Name");
        return Response.code(0, "");
    }

    /** Body: [{UserId}]. Only to group talks, by one of their participants (else -60). */
    private Response addParticipants(Request request) {
        String me = me(request);
        Talk talk = talk(request);
        if (talk == null) {
            return Response.code(-30, "No such talk");
        }
        if (talk.type != GROUP || !talk.participants.containsKey(me)) {
            return Response.code(-60, "Cannot update participants");
        }
        JSONArray users = request.bodyArray();
        for (int i = 0; i < users.size(); i++) {
            if (backend.user(users.getJSONObject(i).getString("UserId")) == null) {
                return Response.code(-50, "Unknown user");
            }
        }
        for (int i = 0; i < users.size(); i++) {
            String userId = key(users.getJSONObject(i).getString("UserId"));
            if (!talk.participants.containsKey(userId)) {
                join(talk, userId, ATTENDEE);
                systemMessage(talk, me, userName(me) + " added " + userName(userId));
            }
        }
        return Response.code(0, "");
    }

    /**
     * Body: [{UserId}]. Anyone may leave a group talk; only its creator may remove others (else
     * -60); -50 when a user is not in the talk.
     */
    private Response removeParticipants(Request request) {
        String me = me(request);
        Talk talk = talk(request);
        if (talk == null) {
            return Response.code(-30, "No such talk");
        }
        JSONArray users = request.bodyArray();
        for (int i = 0; i < users.size(); i++) {
            String userId = key(users.getJSONObject(i).getString("UserId"));
            if (!talk.participants.containsKey(userId)) {
                return Response.code(-50, "Not in the talk");
            }
            boolean creator = Integer.valueOf(CREATOR).equals(talk.participants.get(me));
            if (talk.type != GROUP || (!userId.equals(me) && !creator)) {
                return Response.code(-60, "Cannot update participants");
            }
        }
        for (int i = 0; i < users.size(); i++) {
            String userId = key(users.getJSONObject(i).getString("UserId"));
            talk.participants.remove(userId);
            talk.readMarks.remove(userId);
            systemMessage(talk, me, userId.equals(me) ? userName(me) + " left"
                    : userName(me) + " removed " + userName(userId));
        }
        return Response.code(0, "");
    }

    /**
     * Body: the message (Text, AttachmentsJson). The service gives it its id and time, and the
     * signed-in user as its creator. -30 no such talk, -31 not a participant, -32 nothing to send.
     */
    private Response createMessage(Request request) {
        String me = me(request);
        Talk talk = talk(request);
        if (talk == null) {
            return Response.code(-30, "No such talk");
        }
        if (!talk.participants.containsKey(me)) {
            return Response.code(-31, "Not a participant");
        }
        JSONObject body = request.body();
        String text = body.getString("Text");
        String attachments = body.getString("AttachmentsJson");
        if ((text == null || text.isEmpty()) && (attachments == null || attachments.isEmpty())) {
            return Response.code(-32, "Empty message");
        }
        JSONObject message = new JSONObject();
        message.put("Id", UUID.randomUUID().toString());
        message.put("TalkId", talk.id);
        message.put("CreatorUserId", me);
        message.put("Type", 0);
        message.put("Text", text == null ? "" : text);
        message.put("AttachmentsJson", attachments == null ? "" : attachments);
        message.put("CreatedDate", stamp());
        talk.messages.add(message);
        talk.readMarks.put(me, message.getString("CreatedDate"));
        pushNewMessage(talk, me);
        return Response.ok("MessageId", message.getString("Id"));
    }

    /** Query: type (0 one-to-one, 1 group). */
    private Response getUserTalks(Request request) {
        String me = me(request);
        int type = Integer.parseInt(request.query("type"));
        JSONArray list = new JSONArray();
        for (Talk talk : talks.values()) {
            if (talk.type == type && talk.participants.containsKey(me)) {
                list.add(talkJson(talk, me));
            }
        }
        return Response.ok("Talks", list);
    }

    /** Query: targetUserId, type. 404 when the two users have no such talk. */
    private Response queryTalk(Request request) {
        String me = me(request);
        String target = key(request.query("targetUserId"));
        int type = Integer.parseInt(request.query("type"));
        for (Talk talk : talks.values()) {
            if (talk.type == type && talk.participants.containsKey(me) && talk.participants.containsKey(target)
                    && (type != ONE_TO_ONE || talk.participants.size() == 2)) {
                return Response.ok("Talk", talkJson(talk, me));
            }
        }
        return Response.status(404);
    }

    private Response getNewMessageTalks(Request request) {
        String me = me(request);
        JSONArray ids = new JSONArray();
        for (Talk talk : talks.values()) {
            if (talk.participants.containsKey(me) && !unread(talk, me).isEmpty()) {
                ids.add(talk.id);
            }
        }
        return Response.ok("TalkIds", ids);
    }

    /** The user's unread messages of the talk, newest first; Timestamp marks them all read. */
    private Response getMessages(Request request) {
        String me = me(request);
        Talk talk = talk(request);
        if (talk == null || !talk.participants.containsKey(me)) {
            return Response.status(404);
        }
        List<JSONObject> unread = unread(talk, me);
        JSONArray messages = new JSONArray();
        for (int i = unread.size() - 1; i >= 0; i--) {
            messages.add(unread.get(i));
        }
        JSONObject result = new JSONObject();
        result.put("Code", 0);
        result.put("Messages", messages);
        result.put("Timestamp", unread.isEmpty() ? talk.readMarks.get(me)
                : unread.get(unread.size() - 1).getString("CreatedDate"));
        return Response.json(result);
    }

    /** Body: Timestamp. The user's read mark moves up to it (never back). */
    private Response markRead(Request request) {
        String me = me(request);
        Talk talk = talk(request);
        if (talk == null || !talk.participants.containsKey(me)) {
            return Response.status(404);
        }
        String timestamp = request.body().getString("Timestamp");
        if (timestamp != null && timestamp.compareTo(talk.readMarks.get(me)) > 0) {
            talk.readMarks.put(me, timestamp);
        }
        return Response.code(0, "");
    }

    /** Query: talkId. The talk's meeting, made on the first fetch; -30 when there is no such talk. */
    private Response fetchSkypeMeeting(Request request) {
        String me = me(request);
        Talk talk = talks.get(key(request.query("talkId")));
        if (talk == null || !talk.participants.containsKey(me)) {
            return Response.code(-30, "No such talk");
        }
        if (talk.skypeMeeting == null) {
            String id = UUID.randomUUID().toString();
            talk.skypeMeeting = new JSONObject();
            talk.skypeMeeting.put("Id", id);
            talk.skypeMeeting.put("Url", "https://meet.acme.example/" + id.substring(0, 8));
        }
        return Response.ok("SkypeMeeting", talk.skypeMeeting);
    }

    /** Body: the file's bytes; query: mimeType. By a participant; answers the new attachment's id. */
    private Response uploadAttachment(Request request) {
        String me = me(request);
        Talk talk = talk(request);
        if (talk == null || !talk.participants.containsKey(me)) {
            return Response.code(-30, "No such talk");
        }
        return attachments.upload(talk.id, request);
    }

    /** The attachment's file, as uploaded. */
    private Response getAttachment(Request request) {
        return attachments.file(request.param("talkId"), request.param("attachmentId"));
    }

    private Response getAttachmentPreview(Request request) throws IOException {
        return attachments.preview(request.param("talkId"), request.param("attachmentId"), request);
    }
}
