/*
 * Keeps FilterReport results in a HashMap by string key. put replaces any earlier entry for the
 * same key, and get returns null for a missing key, so containsKey tells a missing entry from a
 * stored null.
 */
package mimeno.datacube.ui.utils;

import mimeno.datacube.entity.FilterReport;

import java.util.HashMap;
import java.util.Map;

/** Loaded reports and statistics by property id. */
public class DCFilterReportCache {
    private final Map<String, FilterReport> cache = new HashMap<>();

    public void put(String key, FilterReport filterReport) {
        cache.put(key, filterReport);
    }

    public FilterReport get(String key) {
        return cache.get(key);
    }

    public boolean containsKey(String key) {
        return cache.containsKey(key);
    }

    public void clear() {
        cache.clear();
    }
}
