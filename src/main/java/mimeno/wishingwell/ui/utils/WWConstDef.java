/*
 * Shared constants for the UI: notification tags, activity request and result codes, intent or
 * bundle key strings, list view types and the fixed GUIDs of three wishing types.
 */
package mimeno.wishingwell.ui.utils;

import android.common.Guid;

public class WWConstDef {
	
	//---------------------------
	// Notification Tag
	//----------------------------
	
	public static final int NOTIFICATION_TAG_WISH_LOG_MARK_READ = 1009;
	/**
	 * The notification tags take every value from 1009 to 1018 once, though not in declaration
	 * order.
	 */
	public static final int NOTIFICATION_TAG_WISH_UNREAD_UPDATED = 1010;
	
	public static final int NOTIFICATION_TAG_WISH_STATUS_UPDATED = 1011;
	public static final int NOTIFICATION_TAG_FAVORITES_STATUS_UPDATE = 1012;
	public static final int NOTIFICATION_TAG_FAVORITES_WISH_LOG_MARK_READ = 1014;
	public static final int NOTIFICATION_TAG_REFRESH_FAVORITES_WISH_LOG = 1013;
	public static final int NOTIFICATION_TAG_WISH_SEARCH_FILTER_DATA = 1015;
	public static final int NOTIFICATION_TAG_WISH_SEARCH_RESULT = 1016;
	public static final int NOTIFICATION_TAG_WISH_ARCHIVE_SEAECH_RESULT = 1018;
	public static final int NOTIFICATION_TAG_WISH_ARCHIVE_SEARCH_FILTER_DATA = 1017;
	/**
	 * The activity request codes from here on run 10000 to 10007, each used once; two more sit at
	 * 1008 and 1009 at the end.
	 */
	public static int REQUESTCODE_CC_PEOPLE=10000;
	/**
	 * Same value as Android's Activity.RESULT_OK.
	 */
	public static int  RESULT_OK =-1;
	public static int   REQUESTCODE_ADD_APPROVE_PEOPLE=10001;
	public static int REQUESTCODE_SELECT_TIME=10002;
	/**
	 * An adapter's view types must lie in 0 to VIEW_TYPE_COUNT - 1, and these two values fill that
	 * range.
	 */
	public final static int VIEW_HAS_ATTR=0;
	public final static int VIEW_HAS_NO_ATTR=1;
	public static int VIEW_TYPE_COUNT=2;
	public static int REQUEST_ADD_APPROVE_PEOPLE_TO_COMMON_CODE = 10003;
	public static int ADD_APPROVE_PEOPLE=3;
	public static int ADD_CC_PEOPLE=4;
	public static String HAS_SELECT_APPROVE_PEOPLE="hasselectapprovepeople";
	public static int WATCH_RESULT = 10004;
	public static int PICK_FILE_REQUEST_CODE = 10005;
	public static String IS_SWITCH_TO_UPLOAD_ACTIVITY = "isswitchtouploadactivity";
	
	// 节假日类型
	public static final Guid WISHING_TYPE_ID_HOLIDAY = Guid.parse("7F5D2D00-5A6B-473E-BF65-BF9A96D26730");
	// 付款类型
	public static final Guid WISHING_TYPE_ID_PAYMENT = Guid.parse("88778ACA-8BC5-4720-BD16-9BCE7E175E9F");
	// 通用审批类型
	public static final Guid WISHING_TYPE_ID_UNIVERSAL = Guid.parse("AA60BA63-7AAC-45AA-B7C7-12D90D2D3669");
    public static String WISHTEMPLATE_KEY = "wishtemplate_key";

	public static String WISHTEMPLATE_BUNDLE_KEY = "wishttemplate_bundle_key";
	public static String APPLY_INSTRUCTION_KEY ="apply_instruction_key";

	public static int REQUEST_CODE_ADD_MATERIAL = 10006;
	public static String ADD_MATERIAL_DATA = "add_material_key";
	public static String MATERIAL_DELIVERY_KEY = "material_delivery_key";
	public static String MATERIAL_GUID_LIST_KEY = "material_guids_list_key";
	public static String SELECT_TIME_BACK_TO_ADD_COMMON_ACTIVITY = "selecttimebacktoaddcommon";
	public static String SELECT_TIME_MAP_BACK_TO_ADD_COMMON_ACTIVITY = "SelectTimeMap";


	/**
	 * Keys for apply form data; their string values do not follow the constant names, so use the
	 * constants rather than retyping the strings.
	 */
	public static String APPLY_TYPE ="enumString";
	public static String APPLY_TIME ="timeCollection";
	public static String APPLY_TOTAL_COUNT="currency";
	public static String APPLY_ADDRESS = "address";
	public static String APPLY_NUM = "long";

	public static int REQUEST_CODE_SWITCH_TO_CREATE_APPLY = 10007;
	public static String GET_WISH_FROM_APPLY_ACTIVITY = "get_wish_from_apply_activity";

	public static String FILE_NAME_SAVE_APPROVE_PEOPLE = "saveapprovepeoplefilename";
	public static String BUNDLE_KEY_FROM_CREATE_APPLY_ACTIVITY="bundlekeyfromcreateapplyactivity";

	public static int REQUEST_CODE_ARCHIVE_PAGE_BACK = 1008;
	/**
	 * Holds 1009, the same number as NOTIFICATION_TAG_WISH_LOG_MARK_READ.
	 */
	public static int REQUEST_CODE_WISHLOG_ACTIVITY=1009;
}
