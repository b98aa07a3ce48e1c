package collaboration.infrastructure.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import collaboration.infrastructure.directory.models.DirectoryUser;

/**
 * The user of a corporation who owns an account (e-mail, mobile, WeChat, O365). An account no user
 * owns gives a user with an empty id.
 */
public class GetAccountUser extends HttpInvokeItem {
    public DirectoryUser getOutput() {
        return (DirectoryUser) getResultObject();
    }

    public GetAccountUser(Guid corporationId, String accountName) {
        setRelativeUrl(UrlUtility.format("Corporations/{0}/AccountUser?accountName={1}", corporationId, accountName));
        setMethod("GET");
    }

    public GetAccountUser(Guid corporationId, String accountName, int accountType) {
        setRelativeUrl(UrlUtility.format("Corporations/{0}/AccountUser?accountName={1}&accountType={2}",
                corporationId, accountName, accountType));
        setMethod("GET");
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        return DirectoryUser.deserialize(JsonUtility.parseJsonObject(responseBody));
    }
}
