/*
 * Reads and writes one private preferences file named DirectoryConfiguration, and each getter and
 * setter maps one fixed key to a typed value. Text goes through getString and setString, and ids
 * go through getGuid and setGuid, which store a Guid as its text form; the longs and booleans use
 * the file directly. Writes use apply, so readers see a value at once while the disk write happens
 * later. clearSignIn removes only the user and token keys, and those are what
 * LoginConfiguration.getLoginStatus reads. loadClientVersion stands apart and touches no stored
 * data.
 */
package collaboration.infrastructure.utilities;

import android.common.Guid;
import android.common.json.JsonUtility;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored sign-in of this device: the corporation, its service URLs, the user, the access token
 * and the user's directory settings.
 */
public class DirectoryConfiguration {
    /**
     * Within a process, Context.getSharedPreferences returns the same cached instance for a name,
     * so opening it on every call costs little and all callers share one state.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("DirectoryConfiguration", Context.MODE_PRIVATE);
    }

    /**
     * A key that was never written, or was removed, reads back as empty text. Since setString
     * never stores null, values read through these methods are never null.
     */
    static String getString(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    static void setString(Context context, String key, String value) {
        // Null is stored as empty text, so to getString a cleared value looks the same as one that
        // was never set.
        preferences(context).edit().putString(key, value == null ? "" : value).apply();
    }

    static Guid getGuid(Context context, String key) {
        // The stored text, or empty text for a missing key, is parsed by JsonUtility.optGuid. What
        // comes back for empty or malformed text depends on that helper.
        return JsonUtility.optGuid(getString(context, key));
    }

    static void setGuid(Context context, String key, Guid value) {
        // Kept in its toString form so that getGuid can parse it back. Null becomes empty text, as
        // in setString.
        setString(context, key, value == null ? "" : value.toString());
    }

    /** Clears the stored sign-in of the user (the corporation and its services stay). */
    public static void clearSignIn(Context context) {
        // Both removals go in one edit and are applied together. With the token gone,
        // getAccessToken returns empty text, so LoginConfiguration.getLoginStatus reports
        // NOT_LOGIN afterwards.
        preferences(context).edit().remove("UserId").remove("AccessToken").apply();
    }

    public static Guid getUserId(Context context) {
        // One of the two keys that clearSignIn removes; the corporation and service keys survive
        // it.
        return getGuid(context, "UserId");
    }

    public static void setUserId(Context context, Guid value) {
        setGuid(context, "UserId", value);
    }

    public static Guid getCorporationId(Context context) {
        // Unlike UserId, this key outlives clearSignIn.
        return getGuid(context, "CorporationId");
    }

    public static void setCorporationId(Context context, Guid value) {
        setGuid(context, "CorporationId", value);
    }

    public static Guid getClientInstallationId(Context context) {
        return getGuid(context, "ClientInstallationId");
    }

    public static void setClientInstallationId(Context context, Guid value) {
        setGuid(context, "ClientInstallationId", value);
    }

    public static void setPlanetDeviceId(Context context, Guid value) {
        setGuid(context, "PlanetDeviceId", value);
    }

    public static Guid getKPISessionId(Context context) {
        return getGuid(context, "KPISessionId");
    }

    public static void setKPISessionId(Context context, Guid value) {
        setGuid(context, "KPISessionId", value);
    }

    public static String getAccessToken(Context context) {
        // Empty text when no token is stored, which includes the state after clearSignIn.
        return getString(context, "AccessToken");
    }

    public static void setAccessToken(Context context, String value) {
        setString(context, "AccessToken", value);
    }

    public static String getCorporationInfoName(Context context) {
        return getString(context, "CorporationInfoName");
    }

    public static void setCorporationInfoName(Context context, String value) {
        setString(context, "CorporationInfoName", value);
    }

    public static String getCorporationInfoReadableId(Context context) {
        return getString(context, "CorporationInfoReadableId");
    }

    public static void setCorporationInfoReadableId(Context context, String value) {
        setString(context, "CorporationInfoReadableId", value);
    }

    public static String getDefaultDirectoryService(Context context) {
        // Each service key holds whatever text was last set, with no check of its form; an unset
        // service reads as empty text.
        return getString(context, "DefaultDirectoryService");
    }

    public static void setDefaultDirectoryService(Context context, String value) {
        setString(context, "DefaultDirectoryService", value);
    }

    public static String getDefaultTaskForceService(Context context) {
        return getString(context, "DefaultTaskForceService");
    }

    public static void setDefaultTaskForceService(Context context, String value) {
        setString(context, "DefaultTaskForceService", value);
    }

    public static String getDefaultTalkTimeService(Context context) {
        return getString(context, "DefaultTalkTimeService");
    }

    public static void setDefaultTalkTimeService(Context context, String value) {
        setString(context, "DefaultTalkTimeService", value);
    }

    public static String getDefaultNewsBoardService(Context context) {
        return getString(context, "DefaultNewsBoardService");
    }

    public static void setDefaultNewsBoardService(Context context, String value) {
        setString(context, "DefaultNewsBoardService", value);
    }

    public static String getDefaultMomentService(Context context) {
        return getString(context, "DefaultMomentService");
    }

    public static void setDefaultMomentService(Context context, String value) {
        setString(context, "DefaultMomentService", value);
    }

    public static String getDefaultDataCubeService(Context context) {
        return getString(context, "DefaultDataCubeService");
    }

    public static void setDefaultDataCubeService(Context context, String value) {
        setString(context, "DefaultDataCubeService", value);
    }

    public static String getDefaultImageService(Context context) {
        return getString(context, "DefaultImageService");
    }

    public static void setDefaultImageService(Context context, String value) {
        setString(context, "DefaultImageService", value);
    }

    public static String getDefaultAudioService(Context context) {
        return getString(context, "DefaultAudioService");
    }

    public static void setDefaultAudioService(Context context, String value) {
        setString(context, "DefaultAudioService", value);
    }

    public static void setDefaultNotificationHubService(Context context, String value) {
        setString(context, "DefaultNotificationHubService", value);
    }

    public static void setDefaultAndroidApnService(Context context, String value) {
        setString(context, "DefaultAndroidApnService", value);
    }

    public static String getDefaultAggregatedNotificationService(Context context) {
        return getString(context, "DefaultAggregatedNotificationService");
    }

    public static void setDefaultAggregatedNotificationService(Context context, String value) {
        setString(context, "DefaultAggregatedNotificationService", value);
    }

    public static String getDefaultMimeNoService(Context context) {
        return getString(context, "DefaultMimeNoService");
    }

    public static void setDefaultMimeNoService(Context context, String value) {
        setString(context, "DefaultMimeNoService", value);
    }

    public static String getDefaultMindRadarService(Context context) {
        return getString(context, "DefaultMindRadarService");
    }

    public static void setDefaultMindRadarService(Context context, String value) {
        setString(context, "DefaultMindRadarService", value);
    }

    public static String getDefaultLiveVoteService(Context context) {
        return getString(context, "DefaultLiveVoteService");
    }

    public static void setDefaultLiveVoteService(Context context, String value) {
        setString(context, "DefaultLiveVoteService", value);
    }

    public static String getDefaultConchShellService(Context context) {
        return getString(context, "DefaultConchShellService");
    }

    public static void setDefaultConchShellService(Context context, String value) {
        setString(context, "DefaultConchShellService", value);
    }

    public static String getDefaultCalendarGridService(Context context) {
        return getString(context, "DefaultCalendarGridService");
    }

    public static void setDefaultCalendarGridService(Context context, String value) {
        setString(context, "DefaultCalendarGridService", value);
    }

    public static String getDefaultFootprintGraphService(Context context) {
        return getString(context, "DefaultFootprintGraphService");
    }

    public static void setDefaultFootprintGraphService(Context context, String value) {
        setString(context, "DefaultFootprintGraphService", value);
    }

    public static String getDefaultWishingWellService(Context context) {
        return getString(context, "DefaultWishingWellService");
    }

    public static void setDefaultWishingWellService(Context context, String value) {
        setString(context, "DefaultWishingWellService", value);
    }

    public static String getDefaultOnlineService(Context context) {
        return getString(context, "DefaultOnlineService");
    }

    public static void setDefaultOnlineService(Context context, String value) {
        setString(context, "DefaultOnlineService", value);
    }

    public static long getLastFrequentUserTime(Context context) {
        // Zero when never set. The stored number is whatever long the caller passed, in the
        // caller's own unit.
        return preferences(context).getLong("LastFrequentUserTime", 0);
    }

    public static void setLastFrequentUserTime(Context context, long value) {
        preferences(context).edit().putLong("LastFrequentUserTime", value).apply();
    }

    public static boolean getO365IsGraphOrFiles(Context context) {
        return preferences(context).getBoolean("O365IsGraphOrFiles", false);
    }

    public static void setO365IsGraphOrFiles(Context context, boolean value) {
        preferences(context).edit().putBoolean("O365IsGraphOrFiles", value).apply();
    }

    public static boolean getSettingNotificationCenter(Context context) {
        // The three notification settings read as true until set to false, unlike
        // O365IsGraphOrFiles, which defaults to false.
        return preferences(context).getBoolean("SettingNotificationCenter", true);
    }

    public static void setSettingNotificationCenter(Context context, boolean value) {
        preferences(context).edit().putBoolean("SettingNotificationCenter", value).apply();
    }

    public static boolean getSettingNotificationSound(Context context) {
        return preferences(context).getBoolean("SettingNotificationSound", true);
    }

    public static void setSettingNotificationSound(Context context, boolean value) {
        preferences(context).edit().putBoolean("SettingNotificationSound", value).apply();
    }

    public static boolean getSettingNotificationVibrate(Context context) {
        return preferences(context).getBoolean("SettingNotificationVibrate", true);
    }

    public static void setSettingNotificationVibrate(Context context, boolean value) {
        preferences(context).edit().putBoolean("SettingNotificationVibrate", value).apply();
    }

    /** Whether a group talk shows its members' nicknames; on unless switched off for that talk. */
    public static boolean isShowGroupMemberNickName(Context context, Guid talkId) {
        // One key per talk, made by appending the talk id's text form to the prefix. A null id
        // gives the single key ending in "null".
        return preferences(context).getBoolean("ShowGroupMemberNickName_" + talkId, true);
    }

    public static void setShowGroupMemberNickName(Context context, Guid talkId, boolean value) {
        preferences(context).edit().putBoolean("ShowGroupMemberNickName_" + talkId, value).apply();
    }

    /**
     * A version text such as "3.6.1" as a number that compares like the versions: each of up to
     * four parts takes three digits ("3.6.1" gives 3006001000). Text that is no version gives 0.
     */
    public static long loadClientVersion(String version) {
        long value = 0;
        // Null is treated as having no parts, so the loop adds four zero parts and the result is
        // 0. Surrounding spaces are trimmed, and any parts after the fourth are ignored.
        String[] parts = version == null ? new String[0] : version.trim().split("\\.");
        for (int i = 0; i < 4; i++) {
            long part = 0;
            if (i < parts.length) {
                try {
                    // Only a part's leading digits count, so "2b" and "2-beta" both give 2. A part
                    // with no leading digit, such as "rc1", becomes empty text; parseLong then
                    // throws and the whole result is 0.
                    part = Long.parseLong(parts[i].replaceAll("\\D.*$", ""));
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
            // Shifts the earlier parts three decimal places left, and a missing part adds 0, so
            // "3.6" gives 3006000000, equal to "3.6.0". The numbers follow version order only
            // while every part is under 1000, because a larger part spills into the digits of the
            // part before it.
            value = value * 1000 + part;
        }
        return value;
    }
}
