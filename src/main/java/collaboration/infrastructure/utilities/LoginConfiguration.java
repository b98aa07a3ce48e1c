/*
 * Stores account and app-state values in its own private preferences file named
 * LoginConfiguration, one fixed key per getter and setter pair, with writes made through apply.
 * Whether someone is signed in is not kept here: getLoginStatus works it out from the user id and
 * access token held by DirectoryConfiguration. A few keys are per user or per item, built by
 * appending an id to a fixed prefix. The stored account type decides isO365Login and isO365Global,
 * and setPassword turns the password into a digest before anything is written.
 */
package collaboration.infrastructure.utilities;

import android.common.Guid;
import android.common.json.JsonUtility;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The stored account of this device's sign-in (name, type, flags) and what the app profile and the
 * version check last answered.
 */
public class LoginConfiguration {
    /**
     * The two answers of getLoginStatus; nothing in this class stores a status value itself.
     */
    public enum LoginStatus {
        LOGIN_SUCCESS, NOT_LOGIN
    }

    private static SharedPreferences preferences(Context context) {
        // A separate file from DirectoryConfiguration's, so clearSignIn there leaves every key
        // here untouched.
        return context.getSharedPreferences("LoginConfiguration", Context.MODE_PRIVATE);
    }

    /** Signed in while a user id and an access token are stored. */
    public static LoginStatus getLoginStatus(Context context) {
        // Both must hold: a stored user id and non-empty token text. After
        // DirectoryConfiguration.clearSignIn the token reads as empty text, so the result is
        // NOT_LOGIN whatever the user id check says.
        boolean signedIn = !Guid.isNullOrEmpty(DirectoryConfiguration.getUserId(context))
                && !TextUtils.isEmpty(DirectoryConfiguration.getAccessToken(context));
        return signedIn ? LoginStatus.LOGIN_SUCCESS : LoginStatus.NOT_LOGIN;
    }

    /** Account types 365 (O365 global) and 366 (O365 in China) are O365 sign-ins. */
    public static boolean isO365Login(Context context) {
        // An account type that was never set reads as 0, which matches neither code, so a fresh
        // install does not count as this kind of sign-in.
        int type = getAccountType(context);
        return type == 365 || type == 366;
    }

    public static boolean isO365Global(Context context) {
        // Only type 365 passes; 366 counts for isO365Login but not here.
        return getAccountType(context) == 365;
    }

    public static void setFeatureRenewal(Context context) {
        // Records the current wall-clock time in milliseconds since the epoch; the caller does not
        // pass in the value.
        preferences(context).edit().putLong("FeatureRenewal", System.currentTimeMillis()).apply();
    }

    public static long getFeatureRenewal(Context context) {
        // Zero means setFeatureRenewal has never run on this data.
        return preferences(context).getLong("FeatureRenewal", 0);
    }

    /** Whether this user signed in before on this installation. */
    public static boolean getFirstSignInAfterInstallApp(Context context, Guid userId) {
        // Keyed per user by appending the id's text form; the answer is false for any user who was
        // never marked.
        return preferences(context).getBoolean("FirstSignInAfterInstallApp_" + userId, false);
    }

    public static void setFirstSignInAfterInstallApp(Context context, Guid userId) {
        // Only ever writes true; nothing in this class sets the flag back to false.
        preferences(context).edit().putBoolean("FirstSignInAfterInstallApp_" + userId, true).apply();
    }

    public static String getAccountName(Context context) {
        return preferences(context).getString("AccountName", "");
    }

    public static void setAccountName(Context context, String value) {
        // With a null value, the editor's putString removes the key, so the getter then falls back
        // to empty text.
        preferences(context).edit().putString("AccountName", value).apply();
    }

    public static int getAccountType(Context context) {
        // Zero when unset; isO365Login and isO365Global compare against this value.
        return preferences(context).getInt("AccountType", 0);
    }

    public static void setAccountType(Context context, int value) {
        preferences(context).edit().putInt("AccountType", value).apply();
    }

    public static String getPassword(Context context) {
        // Returns the stored digest text, or empty text when none is stored; the password itself
        // cannot be read back.
        return preferences(context).getString("Password", "");
    }

    /** Keeps a SHA-256 digest of the password, not its text: readers only ask whether one is stored. */
    public static void setPassword(Context context, String value) {
        // Stays empty for null or empty input, so clearing the password writes empty text rather
        // than the digest of empty text.
        String digest = "";
        if (!TextUtils.isEmpty(value)) {
            try {
                // The 32-byte SHA-256 digest of the UTF-8 bytes, Base64-encoded with padding and
                // no line breaks, is 44 characters of text.
                digest = Base64.encodeToString(MessageDigest.getInstance("SHA-256")
                        .digest(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            } catch (NoSuchAlgorithmException e) {
                // Rethrown as an unchecked exception so callers need no throws clause; the write
                // below is then skipped.
                throw new IllegalStateException(e);
            }
        }
        preferences(context).edit().putString("Password", digest).apply();
    }

    public static boolean isAutoSignIn(Context context) {
        return preferences(context).getBoolean("AutoSignIn", false);
    }

    public static void setAutoSignIn(Context context, boolean value) {
        preferences(context).edit().putBoolean("AutoSignIn", value).apply();
    }

    public static boolean getNeedFetchGroupTalkFromServer(Context context) {
        return preferences(context).getBoolean("NeedFetchGroupTalkFromServer", false);
    }

    public static void setNeedFetchGroupTalkFromServer(Context context, boolean value) {
        preferences(context).edit().putBoolean("NeedFetchGroupTalkFromServer", value).apply();
    }

    public static boolean getStartLoginActivityFlag(Context context) {
        return preferences(context).getBoolean("StartLoginActivityFlag", false);
    }

    public static void setStartLoginActivityFlag(Context context, boolean value) {
        preferences(context).edit().putBoolean("StartLoginActivityFlag", value).apply();
    }

    public static String getUserPreference(Context context) {
        // Kept as opaque text; any parsing is left to callers.
        return preferences(context).getString("UserPreference", "");
    }

    public static void setUserPreference(Context context, String value) {
        preferences(context).edit().putString("UserPreference", value).apply();
    }

    public static String getVersionName(Context context) {
        return preferences(context).getString("VersionName", "");
    }

    public static void setVersionName(Context context, String value) {
        // The version text is stored unchanged, and no comparison happens here.
        preferences(context).edit().putString("VersionName", value).apply();
    }

    public static void setShowReminder(Context context, boolean value) {
        preferences(context).edit().putBoolean("ShowReminder", value).apply();
    }

    public static boolean isShowFeatureRenewal(Context context) {
        return preferences(context).getBoolean("ShowFeatureRenewal", false);
    }

    public static void setShowFeatureRenewal(Context context, boolean value) {
        preferences(context).edit().putBoolean("ShowFeatureRenewal", value).apply();
    }

    public static void setClickAction(Context context, String value) {
        preferences(context).edit().putString("ClickAction", value).apply();
    }

    public static String getContent(Context context) {
        return preferences(context).getString("Content", "");
    }

    public static void setContent(Context context, String value) {
        preferences(context).edit().putString("Content", value).apply();
    }

    public static void setWebUrl(Context context, String value) {
        preferences(context).edit().putString("WebUrl", value).apply();
    }

    public static void setHasAdministrators(Context context, boolean value) {
        preferences(context).edit().putBoolean("HasAdministrators", value).apply();
    }

    public static void setIsAdministrator(Context context, boolean value) {
        preferences(context).edit().putBoolean("IsAdministrator", value).apply();
    }

    public static String getAppProfileString(Context context) {
        return preferences(context).getString("AppProfileString", "");
    }

    public static void setAppProfileString(Context context, String value) {
        preferences(context).edit().putString("AppProfileString", value).apply();
    }

    public static boolean isSkypeEnable(Context context) {
        return preferences(context).getBoolean("SkypeEnable", false);
    }

    public static void setSkypeEnable(Context context, boolean value) {
        preferences(context).edit().putBoolean("SkypeEnable", value).apply();
    }

    public static long getLastCheckTime(Context context) {
        // Zero until a time is stored; the value is whatever long the caller passes.
        return preferences(context).getLong("LastCheckTime", 0);
    }

    public static void setLastCheckTime(Context context, long value) {
        preferences(context).edit().putLong("LastCheckTime", value).apply();
    }

    public static String getAppCorporationSettingsServerText(Context context) {
        return preferences(context).getString("AppCorporationSettingsServerText", "");
    }

    public static void setAppCorporationSettingsServerText(Context context, String value) {
        preferences(context).edit().putString("AppCorporationSettingsServerText", value).apply();
    }

    public static String getAppCorporationSettingsServerURL(Context context) {
        return preferences(context).getString("AppCorporationSettingsServerURL", "");
    }

    public static void setAppCorporationSettingsServerURL(Context context, String value) {
        preferences(context).edit().putString("AppCorporationSettingsServerURL", value).apply();
    }

    public static long getAppCorporationSettingsServerVersion(Context context) {
        // These numeric versions read as 0 when unset.
        return preferences(context).getLong("AppCorporationSettingsServerVersion", 0);
    }

    public static void setAppCorporationSettingsServerVersion(Context context, long value) {
        preferences(context).edit().putLong("AppCorporationSettingsServerVersion", value).apply();
    }

    public static long getAppCorporationSettingsAllowedVersion(Context context) {
        return preferences(context).getLong("AppCorporationSettingsAllowedVersion", 0);
    }

    public static void setAppCorporationSettingsAllowedVersion(Context context, long value) {
        preferences(context).edit().putLong("AppCorporationSettingsAllowedVersion", value).apply();
    }

    public static String getDCDefultSelectTime(Context context) {
        return preferences(context).getString("DCDefultSelectTime", "");
    }

    public static void setDCDefultSelectTime(Context context, String value) {
        preferences(context).edit().putString("DCDefultSelectTime", value).apply();
    }

    public static int getDefaultTextSize(Context context) {
        // Defaults to 1, not 0, when never set.
        return preferences(context).getInt("DefaultTextSize", 1);
    }

    public static void setDefaultTextSize(Context context, int value) {
        preferences(context).edit().putInt("DefaultTextSize", value).apply();
    }

    public static Guid getActivityStayAtChatListId(Context context) {
        // Stored as the Guid's text form, with empty text for none, and parsed back through
        // JsonUtility.optGuid.
        return JsonUtility.optGuid(preferences(context).getString("ActivityStayAtChatListId", ""));
    }

    public static void setActivityStayAtChatListId(Context context, Guid value) {
        // Null is turned into empty text here rather than being passed to putString.
        preferences(context).edit().putString("ActivityStayAtChatListId", value == null ? "" : value.toString()).apply();
    }

    public static Guid getActivityStayAtTaskLogId(Context context) {
        return JsonUtility.optGuid(preferences(context).getString("ActivityStayAtTaskLogId", ""));
    }

    public static Guid getActivityStayAtWishLogId(Context context) {
        return JsonUtility.optGuid(preferences(context).getString("ActivityStayAtWishLogId", ""));
    }

    public static void setActivityStayAtWishLogId(Context context, Guid value) {
        preferences(context).edit().putString("ActivityStayAtWishLogId", value == null ? "" : value.toString()).apply();
    }

}
