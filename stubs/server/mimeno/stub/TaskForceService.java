/*
 * Stub backend: stands in for the company's TaskForce service (tasks, their logs and attachments,
 * each user's notes, folders and read state), seeded from the "TaskForce" part of seed.json.
 */
package mimeno.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TaskForceService extends Service {

    private static final String EMPTY = "00000000-0000-0000-0000-000000000000";

    private JSONArray tasks;
    private JSONArray logs;
    private JSONArray folders;
    /** Each user's tag names, by user id (upper case). */
    private Map<String, JSONArray> notes;
    /** Per user and task (ids upper case, joined by '|'): Notes, FolderId, LastRead (ms). */
    private Map<String, JSONObject> userTasks;
    /** Uploaded files, kept by attachment id alone (no task). */
    private final Attachments attachments = new Attachments();

    public TaskForceService() {
        super("taskforce");
    }

    @Override
    protected void register() {
        reset();
        route("GET", "Users/{userId}/Tasks", pathUser(this::getUserTasks));
        route("GET", "Users/{userId}/Folders", pathUser(this::getFolders));
        route("PUT", "Users/{userId}/Tasks/{taskId}/Folder", pathUser(this::updateFolder));
        route("PUT", "Users/{userId}/Tasks/{taskId}/Notes", pathUser(this::updateTaskNotes));
        route("GET", "Tasks/{taskId}/Logs", this::getLogs);
        route("POST", "Tasks/{taskId}/Logs", this::createLog);
        route("POST", "Tasks/{taskId}/Attachments", this::uploadAttachment);
        route("GET", "Tasks/{taskId}/Attachments/{attachmentId}", this::getAttachment);
        route("GET", "Tasks/{taskId}/Attachments/{attachmentId}/Preview", this::getPreview);
        route("PUT", "Tasks/{taskId}/DueDate", this::updateDueDate);
        route("PUT", "Tasks/{taskId}/Assignee", this::updateAssignee);
        route("PUT", "Tasks/{taskId}/CheckPoints", this::updateCheckPoints);
        route("GET", "Users/{userId}/Notes", pathUser(this::getNotes));
        route("PUT", "Users/{userId}/Notes", pathUser(this::updateNotes));
    }

    /** Back to the seed, its hours counted from now. */
    @Override
    protected void reset() {
        JSONObject seed = backend.data().getJSONObject("TaskForce");
        long now = System.currentTimeMillis();
        tasks = new JSONArray();
        for (Object o : seed.getJSONArray("Tasks")) {
            JSONObject task = ((JSONObject) o).clone();
            task.put("DueDate", date(now + hours(task.remove("DueInHours"))));
            Object completed = task.remove("CompletedInHours");
            task.put("CompletedDate", completed == null ? null : date(now + hours(completed)));
            task.put("Timestamp", date(now));
            tasks.add(task);
        }
        attachments.clear();
        logs = new JSONArray();
        for (Object o : seed.getJSONArray("Logs")) {
            JSONObject log = ((JSONObject) o).clone();
            log.put("CreatedDate", date(now + hours(log.remove("InHours"))));
            // A seeded file: its bytes are the Content text; the log carries it as the app writes attachments.
            JSONObject attachment = (JSONObject) log.remove("Attachment");
            if (attachment != null) {
                byte[] content = ((String) attachment.remove("Content")).getBytes(StandardCharsets.UTF_8);
                attachments.put(null, attachment.getString("Id"), attachment.getString("MimeType"), content);
                attachment.put("Size", content.length);
                JSONObject attachmentsJson = new JSONObject();
                attachmentsJson.put("Attachments", new JSONArray(List.of(attachment)));
                log.put("AttachmentsJson", attachmentsJson.toJSONString());
            } else {
                log.put("AttachmentsJson", "");
            }
            logs.add(log);
        }
        folders = seed.getJSONArray("Folders");
        notes = new HashMap<>();
        for (Object o : seed.getJSONArray("Notes")) {
            JSONObject userNotes = (JSONObject) o;
            notes.put(userNotes.getString("UserId").toUpperCase(), (JSONArray) userNotes.getJSONArray("Names").clone());
        }
        userTasks = new HashMap<>();
        for (Object o : seed.getJSONArray("UserTasks")) {
            JSONObject userTask = (JSONObject) o;
            userTask(userTask.getString("UserId"), userTask.getString("TaskId")).putAll(userTask);
        }
    }

    private static long hours(Object hours) {
        return ((Number) hours).longValue() * 3600000L;
    }

    private JSONObject userTask(String userId, String taskId) {
        return userTasks.computeIfAbsent(userId.toUpperCase() + "|" + taskId.toUpperCase(), k -> new JSONObject());
    }

    private static boolean isParticipant(JSONObject task, String userId) {
        for (Object p : task.getJSONArray("Participants")) {
            if (((JSONObject) p).getString("UserId").equalsIgnoreCase(userId)) {
                return true;
            }
        }
        return false;
    }

    /** status=Active: open tasks by due date; Completed: closed and cancelled ones, newest first; or those in folderId. */
    private Response getUserTasks(Request request) throws Exception {
        String userId = request.param("userId");
        String status = request.query("status");
        String folderId = request.query("folderId");
        boolean inFolder = folderId != null && !folderId.isEmpty() && !folderId.equals(EMPTY);
        List<JSONObject> found = new ArrayList<>();
        for (Object o : tasks) {
            JSONObject task = (JSONObject) o;
            int taskStatus = task.getIntValue("Status");
            boolean completed = taskStatus == 4 || taskStatus == 5;
            if (!isParticipant(task, userId)
                    || inFolder && !folderId.equalsIgnoreCase(userTask(userId, task.getString("Id")).getString("FolderId"))
                    || "Active".equals(status) && completed
                    || "Completed".equals(status) && !completed) {
                continue;
            }
            found.add(task);
        }
        if ("Completed".equals(status)) {
            found.sort(Comparator.comparing((JSONObject t) -> t.getString("CompletedDate")).reversed());
        } else {
            found.sort(Comparator.comparing((JSONObject t) -> t.getString("DueDate")));
        }
        int start = request.query("start") == null ? 0 : Integer.parseInt(request.query("start"));
        int count = request.query("count") == null ? found.size() : Integer.parseInt(request.query("count"));
        JSONArray answer = new JSONArray();
        for (int i = start; i < found.size() && i < start + count; i++) {
            JSONObject task = found.get(i);
            JSONObject state = userTask(userId, task.getString("Id"));
            JSONObject userTask = new JSONObject();
            userTask.put("Task", task);
            userTask.put("Notes", state.getString("Notes"));
            userTask.put("FolderId", state.getString("FolderId"));
            userTask.put("UnreadLogCount", unread(userId, task.getString("Id")));
            answer.add(userTask);
        }
        return Response.ok("UserTasks", answer);
    }

    /** Logs of others newer than the user last read the task. */
    private int unread(String userId, String taskId) throws Exception {
        long lastRead = userTask(userId, taskId).getLongValue("LastRead");
        int count = 0;
        for (Object o : logs) {
            JSONObject log = (JSONObject) o;
            if (log.getString("TaskId").equalsIgnoreCase(taskId) && !log.getString("CreatorUserId").equalsIgnoreCase(userId)
                    && millis(log.getString("CreatedDate")) > lastRead) {
                count++;
            }
        }
        return count;
    }

    private Response getFolders(Request request) {
        JSONArray answer = new JSONArray();
        for (Object o : folders) {
            if (((JSONObject) o).getString("UserId").equalsIgnoreCase(request.param("userId"))) {
                answer.add(o);
            }
        }
        return Response.ok("Folders", answer);
    }

    /** Code 1 for a task the user is not in or a folder that is not the user's. */
    private Response updateFolder(Request request) {
        String userId = request.param("userId");
        JSONObject task = find(tasks, request.param("taskId"));
        String folderId = request.body().getString("FolderId");
        boolean ownFolder = EMPTY.equals(folderId);
        for (Object o : folders) {
            JSONObject folder = (JSONObject) o;
            ownFolder |= folder.getString("Id").equalsIgnoreCase(folderId) && folder.getString("UserId").equalsIgnoreCase(userId);
        }
        if (task == null || !isParticipant(task, userId) || !ownFolder) {
            return Response.code(1, "No such task or folder");
        }
        userTask(userId, task.getString("Id")).put("FolderId", EMPTY.equals(folderId) ? null : folderId);
        return Response.code(0, "");
    }

    private Response updateTaskNotes(Request request) {
        JSONObject task = find(tasks, request.param("taskId"));
        if (task == null || !isParticipant(task, request.param("userId"))) {
            return Response.code(1, "No such task");
        }
        userTask(request.param("userId"), task.getString("Id")).put("Notes", request.body().getString("Notes"));
        return Response.code(0, "");
    }

    /** A page of the task's logs, oldest first, start counting back from the newest; the reader has read them. */
    private Response getLogs(Request request) throws Exception {
        JSONObject task = find(tasks, request.param("taskId"));
        if (request.user == null || task == null || !isParticipant(task, request.user.getString("Id"))) {
            return Response.status(401);
        }
        List<JSONObject> found = new ArrayList<>();
        for (Object o : logs) {
            if (((JSONObject) o).getString("TaskId").equalsIgnoreCase(task.getString("Id"))) {
                found.add((JSONObject) o);
            }
        }
        found.sort(Comparator.comparing((JSONObject l) -> l.getString("CreatedDate")));
        int start = request.query("start") == null ? 0 : Integer.parseInt(request.query("start"));
        int count = request.query("count") == null ? found.size() : Integer.parseInt(request.query("count"));
        int end = Math.max(0, found.size() - start);
        JSONObject result = new JSONObject();
        result.put("Code", 0);
        result.put("Logs", new JSONArray(new ArrayList<Object>(found.subList(Math.max(0, end - count), end))));
        userTask(request.user.getString("Id"), task.getString("Id")).put("LastRead", System.currentTimeMillis());
        return Response.json(result);
    }

    /** The task's log with this id, or null. */
    JSONObject log(String taskId, String logId) {
        JSONObject log = find(logs, logId);
        return log != null && log.getString("TaskId").equalsIgnoreCase(taskId) ? log : null;
    }

    /** Stores the log as the signed-in user's, now; the task's timestamp moves to now. A cancelled task takes no logs (code 1). */
    private Response createLog(Request request) {
        JSONObject task = find(tasks, request.param("taskId"));
        if (request.user == null || task == null || !isParticipant(task, request.user.getString("Id"))) {
            return Response.status(401);
        }
        if (task.getIntValue("Status") == 5) {
            return Response.code(1, "The task is cancelled");
        }
        JSONObject body = request.body();
        String now = date(System.currentTimeMillis());
        JSONObject log = new JSONObject();
        log.put("Id", body.getString("Id"));
        log.put("TaskId", task.getString("Id"));
        log.put("CreatorUserId", request.user.getString("Id"));
        log.put("CreatedDate", now);
        log.put("Type", 1);
        log.put("Text", body.getString("Text"));
        log.put("AttachmentsJson", body.getString("AttachmentsJson") == null ? "" : body.getString("AttachmentsJson"));
        logs.add(log);
        task.put("Timestamp", now);
        pushNewLog(task, request.user, log.getString("Text"));
        return Response.ok("Timestamp", now);
    }

    /** Tells the task's other participants through the push server that it has a new log. */
    private void pushNewLog(JSONObject task, JSONObject creator, String text) {
        JSONObject payload = new JSONObject();
        payload.put("TaskId", task.getString("Id"));
        payload.put("Text", creator.getString("Name") + ": " + (text == null ? "" : text));
        Set<String> userIds = new LinkedHashSet<>();
        for (Object p : task.getJSONArray("Participants")) {
            userIds.add(((JSONObject) p).getString("UserId").toLowerCase());
        }
        userIds.remove(creator.getString("Id").toLowerCase());
        for (String userId : userIds) {
            backend.push(userId, "29A6A8A4-3884-43F1-B855-106309000B43:" + payload.toJSONString());
        }
    }

    /** The task the signed-in user takes part in, or null. */
    private JSONObject ownTask(Request request) {
        JSONObject task = find(tasks, request.param("taskId"));
        return request.user == null || task == null || !isParticipant(task, request.user.getString("Id")) ? null : task;
    }

    /** Keeps the posted bytes under a new attachment id. */
    private Response uploadAttachment(Request request) {
        if (ownTask(request) == null) {
            return Response.status(401);
        }
        return attachments.upload(null, request);
    }

    /** Files are fetched without a token, as the app's downloader asks for them: by id. */
    private Response getAttachment(Request request) {
        return attachments.file(null, request.param("attachmentId"));
    }

    private Response getPreview(Request request) throws Exception {
        return attachments.preview(null, request.param("attachmentId"), request);
    }

    /** The owner hands the task over: the new user becomes its assignee (code 1 for anyone else). */
    private Response updateAssignee(Request request) {
        JSONObject task = ownTask(request);
        if (task == null) {
            return Response.status(401);
        }
        JSONArray participants = new JSONArray();
        boolean owner = false;
        for (Object o : task.getJSONArray("Participants")) {
            JSONObject participant = (JSONObject) o;
            owner |= participant.getIntValue("Role") == 1 && participant.getString("UserId").equalsIgnoreCase(request.user.getString("Id"));
            if (participant.getIntValue("Role") != 2) {
                participants.add(participant);
            }
        }
        if (!owner) {
            return Response.code(1, "Only the owner hands a task over");
        }
        JSONObject assignee = new JSONObject();
        assignee.put("UserId", request.body().getString("UserId"));
        assignee.put("Role", 2);
        participants.add(assignee);
        task.put("Participants", participants);
        task.put("Timestamp", date(System.currentTimeMillis()));
        return Response.code(0, "");
    }

    private Response updateDueDate(Request request) throws Exception {
        JSONObject task = ownTask(request);
        if (task == null) {
            return Response.status(401);
        }
        task.put("DueDate", date(millis(request.body().getString("DueDate"))));
        task.put("Timestamp", date(System.currentTimeMillis()));
        return Response.code(0, "");
    }

    /** The body is the whole new list of check points, in order. */
    private Response updateCheckPoints(Request request) {
        JSONObject task = ownTask(request);
        if (task == null) {
            return Response.status(401);
        }
        task.put("CheckPoints", request.bodyArray());
        task.put("Timestamp", date(System.currentTimeMillis()));
        return Response.code(0, "");
    }

    private Response getNotes(Request request) {
        return Response.ok("Names", notes.getOrDefault(request.param("userId").toUpperCase(), new JSONArray()));
    }

    private Response updateNotes(Request request) {
        notes.put(request.param("userId").toUpperCase(), request.body().getJSONArray("Names"));
        return Response.code(0, "");
    }
}
