/*
 * Stub backend: stands in for the company's register site (http://register.collab.example), for the
 * sign-up accounts: where an account stands, creating one, withdrawing an application.
 */
package mimeno.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

public class RegisterService extends Service {

    public RegisterService() {
        super("register");
    }

    @Override
    protected void register() {
        route("POST", "SignUpAccounts/Status", this::status);
        route("POST", "SignUpAccounts", this::create);
        route("POST", "SignUpAccounts/{signUpAccountId}/ChangeCorporation", this::changeCorporation);
        route("GET", "Corporations/{corporationId}", this::corporation);
        route("POST", "O365Corporations/Create", this::createO365Corporation);
    }

    /** The data's "SignUpAccounts": {Id, AccountType, AccountName, Status, CorporationName}. */
    private JSONArray signUpAccounts() {
        JSONArray accounts = backend.data().getJSONArray("SignUpAccounts");
        if (accounts == null) {
            accounts = new JSONArray();
            backend.data().put("SignUpAccounts", accounts);
        }
        return accounts;
    }

    private JSONObject signUpAccount(int accountType, String accountName) {
        for (int i = 0; i < signUpAccounts().size(); i++) {
            JSONObject account = signUpAccounts().getJSONObject(i);
            if (account.getIntValue("AccountType") == accountType && account.getString("AccountName").equalsIgnoreCase(accountName)) {
                return account;
            }
        }
        return null;
    }

    /**
     * A user's account is AssociatedCorporation; a sign-up account has its own status; any other is
     * NotExist. -10 / -20: the name is no e-mail address / mobile number. IsSharedDomain: the e-mail
     * domain is no corporation's.
     */
    private Response status(Request request) {
        JSONObject body = request.body();
        int accountType = body.getIntValue("AccountType");
        String accountName = String.valueOf(body.getString("AccountName"));
        if (accountType == 1 && !accountName.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$")) {
            return Response.code(-10, "No e-mail address");
        }
        if (accountType == 10 && !accountName.matches("^1\\d{10}$")) {
            return Response.code(-20, "No mobile number");
        }
        JSONObject corporation = backend.data().getJSONObject("Corporation");
        JSONObject result = new JSONObject();
        result.put("Code", 0);
        result.put("IsSharedDomain", accountType == 1
                && !accountName.toLowerCase().endsWith("@" + corporation.getString("EmailDomain").toLowerCase()));
        JSONObject account = signUpAccount(accountType, accountName);
        if (SignInService.accountUser(backend, accountType, accountName) != null) {
            result.put("SignUpAccountStatus", "AssociatedCorporation");
            result.put("CorporationName", corporation.getString("Name"));
        } else if (account != null) {
            result.put("SignUpAccountStatus", account.getString("Status"));
            result.put("SignUpAccountId", account.getString("Id"));
            result.put("CorporationName", account.getString("CorporationName"));
        } else {
            result.put("SignUpAccountStatus", "NotExist");
        }
        return Response.json(result);
    }

    /** A new sign-up account, verified (the account's owner proved it by signing in elsewhere, e.g. WeChat). */
    private Response create(Request request) {
        JSONObject body = request.body();
        JSONObject account = signUpAccount(body.getIntValue("AccountType"), body.getString("AccountName"));
        if (account == null) {
            account = new JSONObject();
            account.put("Id", UUID.randomUUID().toString());
            account.put("AccountType", body.getIntValue("AccountType"));
            account.put("AccountName", body.getString("AccountName"));
            account.put("UserName", body.getString("UserName"));
            account.put("Status", "Verified");
            signUpAccounts().add(account);
        }
        return Response.ok("SignUpAccountId", account.getString("Id"));
    }

    /** Withdraws the account's application: it is verified again, with no corporation. */
    private Response changeCorporation(Request request) {
        JSONObject account = find(signUpAccounts(), request.param("signUpAccountId"));
        if (account == null) {
            return Response.code(-1, "No such account");
        }
        if (!"WaitingForApproval".equals(account.getString("Status"))) {
            return Response.code(-1, "No application to withdraw");
        }
        account.put("Status", "Verified");
        account.remove("CorporationName");
        return Response.code(0, "");
    }

    /** The corporation a QR code names, as people who may join it see it; -1: no such corporation. */
    private Response corporation(Request request) {
        JSONObject corporation = backend.data().getJSONObject("Corporation");
        if (!corporation.getString("Id").equalsIgnoreCase(request.param("corporationId"))) {
            return Response.code(-1, "No such corporation");
        }
        JSONObject shown = new JSONObject();
        shown.put("Id", corporation.getString("Id"));
        shown.put("Name", corporation.getString("Name"));
        shown.put("ReadableId", corporation.getString("ReadableId"));
        return Response.ok("Corporation", shown);
    }

    /**
     * Creates the corporation of the O365 account's tenant. The backend holds one corporation: the
     * tenant's users get it. -1: the code names no O365 account of the type's region.
     */
    private Response createO365Corporation(Request request) {
        int accountType = Integer.parseInt(request.query("accountType"));
        String account = O365.account(backend, accountType, request.body().getString("O365AuthCode"), false);
        if (account == null) {
            return Response.code(-1, "No O365 account for this code");
        }
        O365.tenant(backend, account.substring(account.indexOf('@') + 1)).put("Created", true);
        return Response.ok("CorporationId", backend.data().getJSONObject("Corporation").getString("Id"));
    }
}
