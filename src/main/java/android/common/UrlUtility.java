package android.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtility {
    /**
     * Replaces {0}, {1}... in the pattern by the arguments' text, URL-encoded (a null argument gives
     * an empty text).
     */
    public static String format(String pattern, Object... args) {
        String result = pattern;
        for (int i = 0; i < args.length; i++) {
            String value = args[i] == null ? "" : encode(args[i].toString());
            result = result.replace("{" + i + "}", value);
        }
        return result;
    }

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Joins a root URL and a relative URL with exactly one slash between them. */
    public static String combine(String rootUrl, String relativeUrl) {
        if (rootUrl == null || rootUrl.length() == 0) return relativeUrl;
        if (relativeUrl == null || relativeUrl.length() == 0) return rootUrl;
        boolean endSlash = rootUrl.endsWith("/");
        boolean startSlash = relativeUrl.startsWith("/");
        if (endSlash && startSlash) return rootUrl + relativeUrl.substring(1);
        if (endSlash || startSlash) return rootUrl + relativeUrl;
        return rootUrl + "/" + relativeUrl;
    }
}
