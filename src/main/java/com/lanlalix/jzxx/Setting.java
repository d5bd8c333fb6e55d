/*
 * Constants and process-wide state shared by the app. The two static fields hold the logged-in
 * user and the set of chosen emergency contact ids; any class can read or replace them. The string
 * constants name the shared-preferences file and its keys, the cache keys, the avatar folder
 * layout and the server endpoints. Every endpoint is one base address plus a controller and action
 * pair.
 */
package com.lanlalix.jzxx;

import com.lanlalix.jzxx.entity.UserRecord;

import java.util.HashSet;
import java.util.Set;

/**
 * 全局设置：偏好设置的键、缓存键、文件路径和服务器接口地址
 */
public class Setting {

	/** 当前登录用户（登录后赋值，注销后清空） */
	public static UserRecord USER;
	/** 选中的紧急联系人 contact_id */
	public static Set<String> list = new HashSet<String>();

	// SharedPreferences 文件名与键
	public static final String DATA = "jzxx_data";
	/**
	 * Keys inside the DATA preferences file; a renamed key no longer finds values saved under the
	 * old name.
	 */
	public static final String PHONE_NUMBER = "phone_number";
	public static final String PASSWORD = "password";
	public static final String NICKNAME = "nickname";
	public static final String SERVICE_IS_OPEN = "service_is_open";

	// ACache 键
	public static final String PHONEDATA = "phonedata";
	/**
	 * Keys for the cache, separate from the preference keys above.
	 */
	public static final String SMSCONTENT = "smscontent";

	// 头像文件：外部存储/ROOT_PATH + PHOTO_PATH + 文件名
	public static final String ROOT_PATH = "jzxx";
	/**
	 * ROOT_PATH + PHOTO_PATH gives "jzxx/photo/" under external storage, and each avatar file name
	 * ends in PHOTO_NAME.
	 */
	public static final String PHOTO_PATH = "/photo/";
	public static final String PHOTO_NAME = "_avatar.jpg";

	/**
	 * All endpoints below build on this base, so moving the server means changing this one
	 * constant.
	 */
	private static final String BASE = "https://m.app.example/jzxx2/index.php?";

	/**
	 * Each constant adds c=<controller>&a=<action>; for example, CHECK_VERSION selects controller
	 * Version with action check.
	 */
	public static final String APP_DOWNLOAD_URL = BASE + "c=Version&a=download";
	public static final String CHECK_VERSION = BASE + "c=Version&a=check";
	public static final String USERJIFENACTION = BASE + "c=User&a=getJiFen";

	public static final String MESSAGEACTION = BASE + "c=Message&a=index";
	public static final String FRIEDNBASE = BASE + "c=Friend&a=index";

	public static final String GETPARENTPHONE_URL = BASE + "c=Parent&a=getList";
	public static final String ADDPARENTPHONE_URL = BASE + "c=Parent&a=add";
	public static final String UPDATEPARENTPHONE_ITEM_URL = BASE + "c=Parent&a=update";
	public static final String DELPARENTPHONE_ITEM_URL = BASE + "c=Parent&a=delete";
	/** 后台定位服务上传当前位置 */
	public static final String UPLOADLOCATION_URL = BASE + "c=Location&a=add";

	public static final String BINGLILIST = BASE + "c=BingLi&a=getList";
	public static final String BINGLIDEL = BASE + "c=BingLi&a=delete";
	public static final String BINGLIVIEW = BASE + "c=BingLi&a=view";
	public static final String BINGLIUPDATE = BASE + "c=BingLi&a=update";
	public static final String BINGLIADD = BASE + "c=BingLi&a=add";
	public static final String BINGLIUSEEACTION = BASE + "c=BingLi&a=user";

	public static final String HEALTHINDEX_ACTION = BASE + "c=HealthIndex&a=view";
	public static final String HEALTHINDEX_ADD_UPDATE_ACTION = BASE + "c=HealthIndex&a=save";

	public static final String HEALTHINFOSAVEACTION = BASE + "c=HealthInfo&a=save";
	public static final String HealthInfoUpdateAction = BASE + "c=HealthInfo&a=read";
	public static final String FindUnReadeHealthAction = BASE + "c=HealthInfo&a=getUnread";
	public static final String HealthFindMySendHealthInfoAction = BASE + "c=HealthInfo&a=getSend";
	public static final String REGARDS_DELETE = BASE + "c=HealthInfo&a=delete";
}
