package mimeno.datacube.invokeitem;

import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A DataCube or online-shop call: the URL pattern filled with the arguments, and the answer read
 * into a RequestResult (its Code and the objects each item puts under its own keys).
 */
public abstract class BaseHttpInvokeItem extends HttpInvokeItem {

    public BaseHttpInvokeItem(String method, String pattern, Object... args) {
        setMethod(method);
        setRelativeUrl(UrlUtility.format(pattern, args));
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        return deserializeResult(JsonUtility.parseJsonObject(responseBody), new RequestResult());
    }

    protected abstract RequestResult deserializeResult(JSONObject json, RequestResult opResult) throws Exception;

    public RequestResult getResult() {
        return (RequestResult) getResultObject();
    }

    public static class RequestResult {
        public int code;
        public Map<String, Object> result = new HashMap<>();
    }
}
