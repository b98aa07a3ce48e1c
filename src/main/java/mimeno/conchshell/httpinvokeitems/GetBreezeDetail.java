package mimeno.conchshell.httpinvokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import mimeno.conchshell.entity.BreezeInfo;

/** One breeze as the signed-in user sees it, with the ids of its readers when asked for. */
public class GetBreezeDetail extends HttpInvokeItem {
    public BreezeInfo getOutput() {
        return (BreezeInfo) getResultObject();
    }

    public GetBreezeDetail(Guid breezeId, boolean includingReadUsers) {
        setRelativeUrl(UrlUtility.format("Breezes/{0}?includingReadUsers={1}", breezeId, includingReadUsers));
        setMethod("GET");
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        return BreezeInfo.deserialize(JsonUtility.parseJsonObject(responseBody));
    }
}
