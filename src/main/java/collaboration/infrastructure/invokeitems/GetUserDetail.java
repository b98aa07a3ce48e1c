package collaboration.infrastructure.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import collaboration.infrastructure.directory.models.DirectoryUser;

// TEMPORARY local placeholder until the directory branch provides it; never committed.
public class GetUserDetail extends HttpInvokeItem {
    public DirectoryUser getOutput() {
        return (DirectoryUser) getResultObject();
    }

    public GetUserDetail(Guid userId) {
        setRelativeUrl(UrlUtility.format("Users/{0}", userId));
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        return null;
    }
}
