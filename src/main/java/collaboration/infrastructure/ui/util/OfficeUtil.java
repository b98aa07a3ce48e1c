/*
 * Decides how to show a file attachment and launches the matching screen. openAppFile and
 * openFileToOtherApp copy the file into the app's external temp folder through resolveInFolder,
 * which keeps the name inside that folder. The shorter openFile overloads delegate to the
 * nine-argument one, which sends office documents (recognised by the extension of the path or of
 * mossFileName) to OpenFileStyleActivity on API level 19 and up, and sends everything else to a
 * generic ACTION_VIEW intent. fileOnlinePreview starts PreviewActivity, and IdType converts the
 * item kind into the integer placed in those intents' extras. Helpers also check whether a package
 * is installed and build an intent aimed at a fixed launch activity in a given package.
 */
package collaboration.infrastructure.ui.util;

import android.app.Activity;
import android.common.Guid;
import android.common.StorageUtility;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.attachment.models.Attachment;
import collaboration.infrastructure.ui.OpenFileStyleActivity;
import collaboration.infrastructure.ui.PreviewActivity;
import collaboration.infrastructure.ui.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class OfficeUtil {

    /**
     * MIME types of the six document formats that OfficeFileType recognises.
     */
    public final static String DOCX_FILE_TYPE = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    public final static String DOC_FILE_TYPE = "application/msword";
    public final static String PPTX_FILE_TYPE = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
    public final static String PPT_FILE_TYPE = "application/vnd.ms-powerpoint";
    public final static String XLSX_FILE_TYPE = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    public final static String XLS_FILE_TYPE = "application/vnd.ms-excel";
    public final static String OFFICE_US_ANDROID_HOME = "https://products.office.com/en-us/mobile/office-android-phone";
    public final static String OFFICE_CN_ANDROID_HOME = "http://www.microsoft.com/china/o365consumer/products/officeandroid.html";
    public static final String OFFICE_PPT_DOWNLOAD_URL = "http://android.myapp.com/myapp/detail.htm?apkName=com.microsoft.office.powerpoint";
    public static final String OFFICE_EXCEL_DOWNLOAD_URL = "http://android.myapp.com/myapp/detail.htm?apkName=com.microsoft.office.excel";
    public static final String OFFICE_WORD_DOWNLOAD_URL = "http://android.myapp.com/myapp/detail.htm?apkName=com.microsoft.office.word";
    /**
     * Package names of the three viewer apps, usable as packName in judgeIsExsit and
     * openFileWithOffice.
     */
    public static final String MICROSOFT_WORD_PACKAGE_NAME = "com.microsoft.office.word";
    public static final String MICROSOFT_EXCEL_PACKAGE_NAME = "com.microsoft.office.excel";
    public static final String MICROSOFT_POWER_POINT_PACKAGE_NAME = "com.microsoft.office.powerpoint";
    /**
     * Activity class that openFileWithOffice targets inside whichever package it is given.
     */
    public static final String MAIN_ACTIVITY_NAME = "com.microsoft.office.apphost.LaunchActivity";
    
    /**
     * Result of getFileOfficeFileType; none covers empty paths and every other extension.
     */
    public enum OfficeFileType {
        doc,
        docx,
        xls,
        xlsx,
        ppt,
        pptx,
        none,
    }

    public enum IdType {
        Wish,
        Task,
        Talk,
        None;

        /**
         * Maps Wish, Task and Talk to 10, 20 and 30, and None and null both give 0. This number is
         * what PreviewActivity and OpenFileStyleActivity receive as the type extra.
         */
        public static int toInt(IdType type) {
            int intType = 0;
            if (type != null) {
                switch (type) {
                    case Wish:
                        intType = 10;
                        break;
                    case Task:
                        intType = 20;
                        break;
                    case Talk:
                        intType = 30;
                        break;
                    default:
                        break;
                }
            }
            return intType;
        }

        /**
         * Inverse of toInt: 10, 20 and 30 map back to Wish, Task and Talk, and any other value,
         * including the 0 that toInt gives for None, maps to None. As a result, calling toInt and
         * then valueOf returns the same constant for every IdType.
         */
        public static IdType valueOf(int value) {
            IdType idType;
            switch (value) {
                case 10:
                    idType = Wish;
                    break;
                case 20:
                    idType = Task;
                    break;
                case 30:
                    idType = Talk;
                    break;
                default:
                    idType = None;
                    break;
            }
            return idType;
        }
    }

    /**
     * Matches by case-sensitive suffix only, so "a.DOCX" gives none. The ".doc" branch cannot
     * catch "report.docx", because endsWith compares the final characters and "docx" does not end
     * in ".doc". That path falls through to the docx branch.
     */
    public static OfficeFileType getFileOfficeFileType(String filePath) {
        OfficeFileType type = OfficeFileType.none;
        if (TextUtils.isEmpty(filePath)) {
            return type;
        }
        if (filePath.endsWith(".doc")) {
            type = OfficeFileType.doc;
        } else if (filePath.endsWith(".docx")) {
            type = OfficeFileType.docx;
        } else if (filePath.endsWith(".xls")) {
            type = OfficeFileType.xls;
        } else if (filePath.endsWith(".xlsx")) {
            type = OfficeFileType.xlsx;
        } else if (filePath.endsWith(".ppt")) {
            type = OfficeFileType.ppt;
        } else if (filePath.endsWith(".pptx")) {
            type = OfficeFileType.pptx;
        }else {
            type = OfficeFileType.none;
        }
        return type;
    }

    /**
     * True for any of the six suffixes that getFileOfficeFileType knows; an empty or null path
     * gives false.
     */
    public static boolean isOfficeFile(String filePath) {
    	OfficeFileType officeFileType= getFileOfficeFileType(filePath);

        return officeFileType != OfficeFileType.none;
    }

    /**
     * Looks only for the exact ".xls" suffix, so a ".xlsx" path gives false.
     */
    public static boolean isOfficeXls(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        return filePath.endsWith(".xls");
    }

    /**
     * True on API level 19 and newer (SDK_INT above 18). On older levels openFile skips the in-app
     * chooser for office files.
     */
    public static boolean osAfterOfficeRequire() {
        return android.os.Build.VERSION.SDK_INT > 18;
    }


    /**
     * Does nothing unless both ids are non-empty and idType is not None. Otherwise it passes the
     * ids, the display name and toInt(idType) to PreviewActivity as extras.
     */
    public static void fileOnlinePreview(Activity activity, Guid fileSourceId, Guid fileSourceLogId, IdType idType, String saveName) {
        if (Guid.isNullOrEmpty(fileSourceId) || Guid.isNullOrEmpty(fileSourceLogId) || idType == IdType.None) {
            return;
        }

        Intent intent = new Intent(activity, PreviewActivity.class);
        intent.putExtra("id", fileSourceId);
        intent.putExtra("logId", fileSourceLogId);
        intent.putExtra("name", saveName);
        intent.putExtra("type", IdType.toInt(idType));
        activity.startActivity(intent);
    }

    /**
     * Copies the attachment into the external temp folder under its own name and opens that copy.
     * Any exception, including a name that resolveInFolder rejects or a failed copy, ends in the
     * no-app toast.
     */
    public static void openAppFile(Activity activity, String openFilePath, Attachment attachment, boolean onlinePreviewCan, Guid fileSourceId,
                                   Guid fileSourceLogId, IdType idType) {
        try {
            String saveName = attachment.name;
            String fileType = attachment.mimeType;
            String externalStorageState = Environment.getExternalStorageState();
            // Without mounted external storage there is nowhere to place the copy, so the user
            // gets a toast instead.
            if (externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
                File destinationFolder = new File(CollaborationHeart.getAppStorage().getExternalTempPath());
                if (!destinationFolder.exists()) {
                    destinationFolder.mkdirs();
                }
                File destinationFile = resolveInFolder(destinationFolder, saveName);
                // Copies only when the existing copy's size differs from attachment.size. A
                // missing destination has length 0, so a 1024-byte attachment is copied the first
                // time and reused afterwards while the sizes stay equal.
                if (destinationFile.length() != attachment.size) {
                    File openFile = new File(openFilePath);
                    StorageUtility.copyFile(openFile, destinationFile);
                }

                openFile(activity, destinationFile.getAbsolutePath(), saveName, fileType, onlinePreviewCan, fileSourceId, fileSourceLogId, idType);
            } else {
                Toast.makeText(activity, R.string.no_external_storage, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(activity, R.string.no_app_for_this_file, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Short form for callers without online preview: it passes no mossFileName, no ids and
     * onlinePreviewCan false. An office file therefore still opens in OpenFileStyleActivity, but
     * without preview data.
     */
    public static void openFile(Activity activity, String openFilePath, String saveName, String fileType) {
        openFile(activity, openFilePath, saveName, null, fileType, false, null, null, null);
    }

    public static void openFile(Activity activity, String openFilePath, String saveName, String fileType, boolean onlinePreviewCan, Guid fileSourceId,
            Guid fileSourceLogId, IdType idType) {
        openFile(activity, openFilePath, saveName, null, fileType, onlinePreviewCan, fileSourceId, fileSourceLogId, idType);
    }

    /**
     * Office routing needs openFilePath or mossFileName to carry an office extension, and it also
     * needs the API level check to pass. If either test fails, control falls through to the
     * generic viewer, as it does for every other file.
     */
    public static void openFile(Activity activity, String openFilePath, String saveName, String mossFileName, String fileType, boolean onlinePreviewCan,
                                Guid fileSourceId, Guid fileSourceLogId, IdType idType) {
        if (isOfficeFile(openFilePath) || isOfficeFile(mossFileName)) {
            if (osAfterOfficeRequire()) {
                openFileToMyApp(activity, openFilePath, mossFileName, onlinePreviewCan, fileSourceId, fileSourceLogId, idType);
                return;
            }
        }

        openFileToOtherApp(activity, openFilePath, saveName, fileType);
    }

    /**
     * Copies the file into the external temp folder unless it already sits at that exact path. It
     * then asks the system to view it with the given MIME type and also sends the path in the
     * customOpenFile extra.
     */
    private static void openFileToOtherApp(Activity activity, String openFilePath, String saveName, String fileType) {
        try {
            String externalStorageState = Environment.getExternalStorageState();
            if (externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
                File destinationFolder = new File(CollaborationHeart.getAppStorage().getExternalTempPath());
                if (!destinationFolder.exists()) {
                    destinationFolder.mkdirs();
                }
                File destinationFile = resolveInFolder(destinationFolder, saveName);
                // Compares plain absolute paths; when source and destination are the same file,
                // copying it onto itself is skipped.
                if (!openFilePath.equals(destinationFile.getAbsolutePath())) {
                    File openFile = new File(openFilePath);
                    StorageUtility.copyFile(openFile, destinationFile);
                } else {
                    destinationFile = new File(openFilePath);
                }

                //转换成file后缀的uri
                Uri uri = Uri.fromFile(destinationFile);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, fileType);
                intent.putExtra("customOpenFile", uri.getPath());
                // Starting an activity that has no handler throws, and the catch turns that into
                // the no-app toast.
                activity.startActivity(intent);
            } else {
                Toast.makeText(activity, R.string.no_external_storage, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(activity, R.string.no_app_for_this_file, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns folder/name, but throws IOException when the canonical path of the result is not
     * beneath the canonical folder path. For folder /tmp and name "../x", the result canonicalises
     * to /x, which does not start with "/tmp/", so it is rejected. Adding the separator before
     * comparing keeps a sibling such as "/tmpx" from passing the prefix check.
     */
    private static File resolveInFolder(File folder, String name) throws IOException {
        File file = new File(folder, name);
        String basePath = folder.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (!filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
            throw new IOException("File name outside of folder: " + name);
        }
        return file;
    }

    /**
     * Opens OpenFileStyleActivity as a bottom sheet. The id type and the two ids are sent only
     * when onlinePreviewCan is true, and each id only when it is non-empty, so the receiver has to
     * treat them as optional.
     */
    private static void openFileToMyApp(Activity activity, String openFilePath, String mossFileName, boolean onlinePreviewCan, Guid fileSourceId,
                                        Guid fileSourceLogId, IdType idType) {
        Intent intent = new Intent(activity, OpenFileStyleActivity.class);
        intent.putExtra("file_path_key", openFilePath);
        if (!TextUtils.isEmpty(mossFileName)) {
            intent.putExtra("moss_file_name", mossFileName);
        }
        intent.putExtra("online_preview_wheather", onlinePreviewCan);
        if (onlinePreviewCan) {
            intent.putExtra("online_id_type", IdType.toInt(idType));
            if (!Guid.isNullOrEmpty(fileSourceId)) {
                intent.putExtra("id", fileSourceId);
            }

            if (!Guid.isNullOrEmpty(fileSourceLogId)) {
                intent.putExtra("log_id", fileSourceLogId);
            }
        }
        activity.startActivity(intent);
        // Must follow startActivity so that it replaces the transition of the activity just
        // started.
        activity.overridePendingTransition(R.anim.bottom_sheet_show, R.anim.bottom_no_animation_show);
    }

    /**
     * True when the package manager knows the package; an empty name or NameNotFoundException
     * yields false. The GET_UNINSTALLED_PACKAGES flag also lets packages that were removed but
     * kept their data count as present.
     */
    public static boolean judgeIsExsit(Context context, String PackageName) {
        boolean bValid = false;
        if (!TextUtils.isEmpty(PackageName)) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(PackageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                if (applicationInfo != null) {
                    bValid = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return bValid;
    }

    /**
     * Only builds the intent, and the caller must start it. It targets MAIN_ACTIVITY_NAME inside
     * packName with a file URI and the given MIME type, and does not check that the package
     * exists; judgeIsExsit can do that first.
     */
    public static Intent openFileWithOffice(String packName, String fileAbsolutePath, String mimeType) {
        ComponentName componentName = new ComponentName(packName, MAIN_ACTIVITY_NAME);
        Intent intent = new Intent();
        intent.setComponent(componentName);

        Uri officeUri = Uri.fromFile(new File(fileAbsolutePath));

        //设置intent的Action属性
        intent.setAction(Intent.ACTION_VIEW);
        //设置intent的data和Type属性。

        intent.setDataAndType(officeUri, mimeType);

        return intent;
    }

    /**
     * Looks up the package, asks for its ACTION_MAIN activities and launches the first one
     * returned by explicit component. An unknown package is caught and printed rather than thrown.
     */
    private void runAppByPackageName(Context context, String packName) {
        //根据检测文件包名，找到对应app包名，然后获取它的MAIN Activity
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(
                    packName, 0);
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.setPackage(pi.packageName);
            List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(resolveIntent, 0);

            ResolveInfo ri = apps.iterator().next();
            if (ri != null) {
                String packageName = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;
                //跳转到Activity 进入app
                Intent intent = new Intent(Intent.ACTION_MAIN);
                ComponentName cn = new ComponentName(packageName, className);
                intent.setComponent(cn);
                context.startActivity(intent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
