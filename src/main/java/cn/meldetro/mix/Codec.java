package cn.meldetro.mix;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.nio.charset.StandardCharsets;

/** The wire form of bodies: JSON text in UTF-8. */
final class Codec {
    static final SerializerFeature[] OPTIONS = {SerializerFeature.WriteMapNullValue};

    static byte[] encode(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    static String decode(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /** The answer's JSON as an object of the class, or null when it is no such JSON. */
    static Object parse(Class type, String text) {
        try {
            return JSON.parseObject(text, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
