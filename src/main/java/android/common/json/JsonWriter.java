/*
 * Builds JSON text into one StringBuilder as calls arrive, so callers must make them in document
 * order. A stack of scopes records, for each open object or array, whether it already holds an
 * element; separate() reads it to decide on a comma, and afterName lets the value right after a
 * name skip it. Begin and end calls must pair up, and each name must be followed by exactly one
 * value or container.
 */
package android.common.json;

import android.common.DateTimeUtility;
import android.common.Guid;

import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;

/**
 * Writes JSON text: objects, arrays, names and values in order; close() returns the text. Guids are
 * written as their text and dates in the services' format; a null value is written as null.
 */
public class JsonWriter {
    private final StringBuilder out = new StringBuilder();
    /** One entry per open object or array: whether it already holds an element. */
    private final Deque<boolean[]> scopes = new ArrayDeque<boolean[]>();
    /**
     * Set by name() and cleared by the next separate(), so the value after "key": gets no comma of
     * its own.
     */
    private boolean afterName;

    public JsonWriter beginObject() {
        open('{');
        return this;
    }

    public JsonWriter endObject() {
        // Pops without calling separate(), because a closing brace never takes a comma; the
        // element count of the parent was already set when this object opened.
        scopes.pop();
        out.append('}');
        return this;
    }

    public JsonWriter beginArray() {
        open('[');
        return this;
    }

    public JsonWriter endArray() {
        scopes.pop();
        out.append(']');
        return this;
    }

    public JsonWriter name(String name) {
        separate();
        string(name);
        out.append(':');
        afterName = true;
        return this;
    }

    public JsonWriter value(String value) {
        // Null is handed to nullValue(), which does its own separate(), so the comma is decided
        // only once.
        if (value == null) return nullValue();
        separate();
        string(value);
        return this;
    }

    public JsonWriter value(long value) {
        separate();
        out.append(value);
        return this;
    }

    public JsonWriter value(double value) {
        separate();
        // Whole numbers are written without a fraction: 3.0 gives 3 and 2.5 gives 2.5. The strict
        // upper bound keeps 2^63, the double that Long.MAX_VALUE rounds to, out of the cast.
        if (value == Math.rint(value) && value >= Long.MIN_VALUE && value < Long.MAX_VALUE) {
            out.append((long) value);
        } else {
            out.append(value);
        }
        return this;
    }

    public JsonWriter value(boolean value) {
        separate();
        out.append(value);
        return this;
    }

    public JsonWriter value(Guid value) {
        // Both this and the Date overload go through value(String), so a null Guid or Date is
        // written as null.
        return value(value == null ? null : value.toString());
    }

    public JsonWriter value(Date value) {
        return value(value == null ? null : DateTimeUtility.getDateTimeString(value));
    }

    public JsonWriter nullValue() {
        separate();
        out.append("null");
        return this;
    }

    public String close() {
        // Returns the text so far without resetting, so a second call returns the same text.
        return out.toString();
    }

    private void open(char c) {
        separate();
        out.append(c);
        // A new scope starts with no element, so its first element is not preceded by a comma.
        scopes.push(new boolean[]{false});
    }

    /**
     * Trace: beginObject, name("a"), value(1), name("b"), value(2) writes {"a":1,"b":2}. The comma
     * comes from the scope flag set by name("a"), and afterName stops a comma between each name
     * and its value. With no scope open, nothing is added.
     */
    private void separate() {
        if (afterName) {
            afterName = false;
            return;
        }
        boolean[] scope = scopes.peek();
        if (scope != null) {
            if (scope[0]) out.append(',');
            scope[0] = true;
        }
    }

    private void string(String s) {
        out.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                case '\b': out.append("\\b"); break;
                case '\f': out.append("\\f"); break;
                default:
                    if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
        out.append('"');
    }
}
