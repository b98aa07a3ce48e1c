/*
 * Keys are stored as one JSON array string under "keys" in a preferences file named per user, so
 * each user has a separate history. Every call reads the array afresh, and addKey writes the whole
 * list back.
 */
package collaboration.infrastructure.ui.searchhistory;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import collaboration.infrastructure.utilities.DirectoryConfiguration;

/** The signed-in user's directory search keys, newest first, kept in the app's preferences. */
public class DirectorySearchHistoryHelper {
    private static DirectorySearchHistoryHelper instance;

    private final Context context;

    private DirectorySearchHistoryHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads cannot create two instances; the first caller's context fixes
     * the application context used from then on.
     */
    public static synchronized DirectorySearchHistoryHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DirectorySearchHistoryHelper(context);
        }
        return instance;
    }

    private SharedPreferences preferences() {
        // Looked up on each call, so after the signed-in user changes, the next read or write goes
        // to that user's file.
        return context.getSharedPreferences("DirectorySearchHistory_" + DirectoryConfiguration.getUserId(context), Context.MODE_PRIVATE);
    }

    private List<String> keys() {
        List<String> keys = new ArrayList<String>();
        JSONArray array;
        try {
            array = new JSONArray(preferences().getString("keys", "[]"));
        } catch (Exception e) {
            array = new JSONArray();
        }
        for (int i = 0; i < array.length(); i++) {
            keys.add(array.optString(i));
        }
        return keys;
    }

    /** Puts the key first (once). */
    public void addKey(String key) {
        List<String> keys = keys();
        // Removing an equal key first keeps each key once: adding "b" to [a, b, c] gives [b, a,
        // c].
        keys.remove(key);
        keys.add(0, key);
        preferences().edit().putString("keys", new JSONArray(keys).toString()).apply();
    }

    /** The ten newest keys that contain the text. */
    public List<String> loadTopTenKey(String text) {
        List<String> result = new ArrayList<String>();
        for (String key : keys()) {
            // A null text matches every key; otherwise matching is a case-sensitive substring
            // test, and the list keeps its newest-first order.
            if (result.size() < 10 && (text == null || key.contains(text))) {
                result.add(key);
            }
        }
        return result;
    }
}
