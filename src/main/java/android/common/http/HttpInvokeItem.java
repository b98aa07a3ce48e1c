package android.common.http;

import android.common.UrlUtility;

/**
 * One call to a service: its relative URL, method and JSON body, and after the call its status
 * code, response body and the result deserializeResult made of it.
 */
public abstract class HttpInvokeItem {
    private String relativeUrl;
    private String method = "GET";
    private String requestBody;
    private int timeout = 30000;

    private int statusCode;
    private String responseBody;
    private Object resultObject;

    /** The Code and Description fields most services answer with. */
    public class HttpInvokeItemStandardOutput {
        public long code;
        public String description;
    }

    /** The item's result from the answer's body; items that read nothing from it keep the text. */
    protected Object deserializeResult(String responseBody) throws Exception {
        return responseBody;
    }

    public String getRelativeUrl() {
        return relativeUrl;
    }

    public void setRelativeUrl(String relativeUrl) {
        this.relativeUrl = relativeUrl;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /** The HTTP status of the last call, or 0 when no answer came. */
    public int getStatusCode() {
        return statusCode;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public Object getResultObject() {
        return resultObject;
    }

    /** The key under which the answer to this item is cached for the given service root. */
    public String getCacheKey(String rootUrl) {
        String key = method + " " + UrlUtility.combine(rootUrl, relativeUrl);
        if (requestBody != null && requestBody.length() > 0) {
            key += " " + requestBody;
        }
        return key;
    }

    void setAnswer(int statusCode, String responseBody) {
        this.statusCode = statusCode;
        this.responseBody = responseBody;
    }

    /** Deserializes the body into the result; false when it can't be read. */
    boolean deserialize(String body) {
        try {
            resultObject = deserializeResult(body);
            return true;
        } catch (Exception e) {
            android.common.log.Logger.error("HttpInvokeItem", "Failed to read the answer of " + relativeUrl, e);
            resultObject = null;
            return false;
        }
    }
}
