/*
 * Wraps a fastjson JSONObject made ordered (true), so toString() lists keys in put order, and
 * turns fastjson errors on put into the checked JsonBuildException, which names the key.
 */
package cn.meldetro.mix;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/** Builds a request's JSON object key by key. */
final class JsonBuilder {
    private final JSONObject json = new JSONObject(true);

    void put(String key, Object value) throws JsonBuildException {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new JsonBuildException("Cannot put " + key, e);
        }
    }

    @Override
    public String toString() {
        return json.toJSONString();
    }
}
