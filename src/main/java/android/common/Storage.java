/*
 * Maps one relative folder onto the app's internal files and cache folders and onto its external
 * files and cache folders, falling back to the internal ones when no external folder is available.
 * initialize must run first, since every path method reads the stored context and the corporation
 * and user factories put the stored root name in front. The app, current corporation and current
 * user storages are process-wide slots that the rest of the app sets and reads; nothing here fills
 * them.
 */
package android.common;

import android.content.Context;

import java.io.File;

/**
 * A folder for the app, one corporation or one user, kept both in the app's internal files and on
 * its external files folder.
 */
public class Storage {
    private static Context context;
    private static String rootName;
    private static Storage appStorage;
    private static Storage currentCorporationStorage;
    private static Storage currentUserStorage;

    private final String relativePath;

    private Storage(String relativePath) {
        this.relativePath = relativePath;
    }

    public static void initialize(Context ctx, String name) {
        context = ctx.getApplicationContext();
        rootName = name;
    }

    /**
     * Unlike the corporation and user storages, the name is used as given, without the root name
     * in front.
     */
    public static Storage createAppStorage(String name) {
        return new Storage(name);
    }

    public static Storage createCorporationStorage(Guid corporationId) {
        // For example, root name "data" gives "data/corporations/" followed by the id in its
        // dashed lower-case form.
        return new Storage(rootName + "/corporations/" + corporationId);
    }

    public static Storage createUserStorage(Guid userId) {
        return new Storage(rootName + "/users/" + userId);
    }

    public static Storage getAppStorage() {
        return appStorage;
    }

    public static void setAppStorage(Storage storage) {
        appStorage = storage;
    }

    public static Storage getCurrentCorporationStorage() {
        return currentCorporationStorage;
    }

    public static void setCurrentCorporationStorage(Storage storage) {
        currentCorporationStorage = storage;
    }

    public static Storage getCurrentUserStorage() {
        return currentUserStorage;
    }

    public static void setCurrentUserStorage(Storage storage) {
        currentUserStorage = storage;
    }

    public String getInternalPath(String name) {
        return path(context.getFilesDir(), name);
    }

    public String getInteranlTempPath(String name) {
        return path(context.getCacheDir(), name);
    }

    public String getInteranlTempPath() {
        return folder(context.getCacheDir());
    }

    public String getExternalTempPath() {
        return folder(externalRoot(context.getExternalCacheDir(), context.getCacheDir()));
    }

    public String getExternalPath(String name) {
        return path(externalRoot(context.getExternalFilesDir(null), context.getFilesDir()), name);
    }

    public String getExternalTempPath(String name) {
        return path(externalRoot(context.getExternalCacheDir(), context.getCacheDir()), name);
    }

    /**
     * getExternalFilesDir and getExternalCacheDir return null when shared storage is unavailable,
     * and the internal folder is used then.
     */
    private static File externalRoot(File external, File fallback) {
        return external != null ? external : fallback;
    }

    private String folder(File root) {
        File folder = new File(root, relativePath);
        // Creates the folder and any missing parents before its path is handed out.
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    private String path(File root, String name) {
        File file = new File(new File(root, relativePath), name);
        // Only the parent folders are created; the file itself is left for the caller to write.
        file.getParentFile().mkdirs();
        return file.getAbsolutePath();
    }
}
