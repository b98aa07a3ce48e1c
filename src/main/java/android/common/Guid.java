package android.common;

import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.UUID;

/**
 * A globally unique id. Parses the dashed form, the 32 hex digit form and either of them in braces;
 * prints the dashed lower-case form.
 */
@JSONType(deserializer = Guid.FastjsonCodec.class, serializer = Guid.FastjsonCodec.class)
public class Guid implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final Guid empty = new Guid(new UUID(0L, 0L));

    private final UUID value;

    private Guid(UUID value) {
        this.value = value;
    }

    public static Guid newGuid() {
        return new Guid(UUID.randomUUID());
    }

    public static Guid parse(String text) {
        String s = text.trim();
        if (s.startsWith("{") && s.endsWith("}")) {
            s = s.substring(1, s.length() - 1);
        }
        if (s.length() == 32 && s.indexOf('-') < 0) {
            s = s.substring(0, 8) + "-" + s.substring(8, 12) + "-" + s.substring(12, 16) + "-"
                    + s.substring(16, 20) + "-" + s.substring(20);
        }
        if (s.length() != 36) {
            throw new IllegalArgumentException("Invalid guid: " + text);
        }
        return new Guid(UUID.fromString(s));
    }

    public static boolean isNullOrEmpty(Guid guid) {
        return guid == null || guid.isEmpty();
    }

    public boolean isEmpty() {
        return empty.value.equals(value);
    }

    /**
     * True when both ids begin with the same 8 hex digits: the ids of one corporation's users share
     * them, so this tells a colleague from an outside contact.
     */
    public boolean equalsBy8(Guid other) {
        return other != null && toString().substring(0, 8).equals(other.toString().substring(0, 8));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Guid && ((Guid) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value.toString();
    }

    /** Reads and writes a Guid as its text in fastjson beans. */
    public static class FastjsonCodec implements ObjectDeserializer, ObjectSerializer {
        @Override
        @SuppressWarnings("unchecked")
        public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
            Object text = parser.parse();
            return text == null || text.toString().isEmpty() ? null : (T) parse(text.toString());
        }

        @Override
        public int getFastMatchToken() {
            return 0;
        }

        @Override
        public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType, int features) {
            serializer.write(object == null ? null : object.toString());
        }
    }
}
