/*
 * Looks up colleagues and external contacts for the signed-in user, caching each in memory by id,
 * and keeps per-user counts of how often colleagues are picked. getUser loads the whole colleague
 * list in one GetUsers request. Callers who ask while that request is pending join the waiting
 * list, and answerWaiting answers them all when it ends. External contacts are fetched one at a
 * time and cached only on success. The pick counts live in shared preferences, so they outlast the
 * instance, while both caches live only as long as it does.
 */
package collaboration.infrastructure.directory;

import android.common.Guid;
import android.common.Storage;
import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Context;
import android.content.SharedPreferences;

import collaboration.infrastructure.directory.ExternalUser.DirectoryExternalUser;
import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.directory.models.FrequentUser;
import collaboration.infrastructure.invokeitems.ExternalUser.GetExternalUserDetailItem;
import collaboration.infrastructure.invokeitems.GetUsers;
import collaboration.infrastructure.utilities.DirectoryConfiguration;


import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user's view of the directory: colleagues by id, loaded from the directory service
 * once and kept in memory, and the colleagues the user picks most often.
 */
public class DirectoryRepository {
    /**
     * isCache is true when the answer came from memory without a request.
     */
    public interface OnUserData {
        void onSuccess(DirectoryUser user, boolean isCache);

        void onFailure();
    }

    public interface OnExternalUserData {
        void onSuccess(DirectoryExternalUser user, boolean isCache);

        void onFailure();
    }

    /**
     * The most entries getFrequentUser returns.
     */
    private static final int FREQUENT_USER_COUNT = 20;

    private final Context context;
    private final Storage storage;
    private HttpEngine engine;
    /**
     * Filled by every successful GetUsers load; entries stay until forgetUser removes them.
     */
    private final Map<Guid, DirectoryUser> users = new HashMap<Guid, DirectoryUser>();
    private final Map<Guid, DirectoryExternalUser> externalUsers = new HashMap<Guid, DirectoryExternalUser>();
    /**
     * Non-null exactly while a GetUsers load is pending; each entry is {userId, callback}. The
     * list's identity ties a response to the load that created it.
     */
    private List<Object[]> waiting;

    public DirectoryRepository(Context context, Storage storage, HttpEngine engine) {
        // The application context, so a long-lived repository keeps no activity alive.
        this.context = context.getApplicationContext();
        this.storage = storage;
        this.engine = engine;
    }

    /**
     * The engine given, or, when none was (the repository was made before the directory's URL was
     * stored), the directory engine now.
     */
    private HttpEngine engine() {
        if (engine == null) {
            engine = CollaborationHeart.getDirectoryEngineInstance();
        }
        return engine;
    }

    /** Answers from memory when the user is known, else after loading the colleagues (one load at a time). */
    public void getUser(Guid userId, OnUserData callback) {
        // A cache hit is answered synchronously, before getUser returns.
        DirectoryUser user = users.get(userId);
        if (user != null) {
            callback.onSuccess(user, true);
            return;
        }
        // A load is already running. The request is answered when it ends, with onFailure if its
        // user is not in the loaded list.
        if (waiting != null) {
            waiting.add(new Object[]{userId, callback});
            return;
        }
        // With no engine the caller fails at once and waiting stays null, so a later call can try
        // again.
        if (engine() == null) {
            callback.onFailure();
            return;
        }
        final List<Object[]> load = new ArrayList<Object[]>();
        // Set before the request starts, so calls made during the load join this list instead of
        // sending another request.
        waiting = load;
        waiting.add(new Object[]{userId, callback});
        // Sign-in makes the repository before it stores the new access token (LoginHandler).
        engine.setAccessToken(DirectoryConfiguration.getAccessToken(context));
        // Loads the entire colleague list, not just userId, so one request can answer every
        // waiting caller.
        engine.invokeAsync(new GetUsers(DirectoryConfiguration.getUserId(context), null), 3, true, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isCacheResult) {
                for (DirectoryUser u : ((GetUsers) item).getOutput()) {
                    users.put(u.id, u);
                }
                // The fetched users are cached in any case. Callers are answered only if this
                // load's list is still the waiting one, so a second callback for the same load
                // answers nobody twice.
                if (waiting == load) {
                    answerWaiting(false);
                }
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCacheResult) {
                // A failed load answers every waiting caller with onFailure, even those whose
                // users were cached by an earlier load.
                if (waiting == load) {
                    answerWaiting(true);
                }
            }
        });
    }

    /** Drops the user kept in memory, so that the next getUser loads the directory again. */
    public void forgetUser(Guid userId) {
        // Affects only the colleague cache; a load already pending still answers its callers.
        users.remove(userId);
    }

    private void answerWaiting(boolean failed) {
        // Detached before the callbacks run, so a callback that calls getUser for an unknown user
        // starts a new load instead of joining this finished list.
        List<Object[]> answered = waiting;
        waiting = null;
        for (Object[] request : answered) {
            OnUserData callback = (OnUserData) request[1];
            DirectoryUser user = users.get(request[0]);
            if (failed || user == null) {
                callback.onFailure();
            } else {
                callback.onSuccess(user, false);
            }
        }
    }

    /** An external contact of the user, from memory when known, else from the directory service. */
    public void getExternalUser(Guid userId, final Guid externalUserId, final OnExternalUserData callback) {
        // There is no waiting list here: two calls for the same uncached contact send two
        // requests.
        DirectoryExternalUser user = externalUsers.get(externalUserId);
        if (user != null) {
            callback.onSuccess(user, true);
            return;
        }
        if (engine() == null) {
            callback.onFailure();
            return;
        }
        engine.setAccessToken(DirectoryConfiguration.getAccessToken(context));
        engine.invokeAsync(new GetExternalUserDetailItem(userId, externalUserId), 3, true, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isCacheResult) {
                // An answer without a contact counts as a failure and caches nothing.
                DirectoryExternalUser user = ((GetExternalUserDetailItem) item).getOutput().externalUser;
                if (user == null) {
                    callback.onFailure();
                    return;
                }
                // Keyed by the requested id, not by the id inside the returned user.
                externalUsers.put(externalUserId, user);
                callback.onSuccess(user, false);
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCacheResult) {
                callback.onFailure();
            }
        });
    }

    /** Forgets a removed external contact. */
    public void deleteExternalUser(Guid externalUserId) {
        externalUsers.remove(externalUserId);
    }

    private SharedPreferences frequentUserCounts() {
        // One preference file per signed-in user, so different accounts keep separate counts; keys
        // are user ids as text, values are pick counts.
        return context.getSharedPreferences("FrequentUsers_" + DirectoryConfiguration.getUserId(context), Context.MODE_PRIVATE);
    }

    /** Counts one more pick of each of the users. */
    public void addFrequentUserCount(ArrayList<Guid> userIds) {
        SharedPreferences counts = frequentUserCounts();
        SharedPreferences.Editor editor = counts.edit();
        for (Guid id : userIds) {
            // Counts are read from the saved preferences, not the editor, so an id listed twice
            // gains one: a count of 3 becomes 4 for both writes.
            editor.putInt(id.toString(), counts.getInt(id.toString(), 0) + 1);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // getFrequentUser sees the new counts right away.
        editor.apply();
    }

    /** The most picked users, most picked first. */
    public ArrayList<FrequentUser> getFrequentUser() {
        ArrayList<FrequentUser> result = new ArrayList<FrequentUser>();
        for (Map.Entry<String, ?> entry : frequentUserCounts().getAll().entrySet()) {
            result.add(new FrequentUser(Guid.parse(entry.getKey()), (Integer) entry.getValue()));
        }
        Collections.sort(result, new Comparator<FrequentUser>() {
            @Override
            public int compare(FrequentUser a, FrequentUser b) {
                // Descending by count: with a at 7 and b at 3, 3 - 7 is negative, so a sorts
                // first.
                return b.count - a.count;
            }
        });
        // Keeps the first 20 after sorting, which are the highest counts.
        while (result.size() > FREQUENT_USER_COUNT) {
            result.remove(result.size() - 1);
        }
        return result;
    }
}
