/*
 * Supplies the device and app fields attached to error records. getTags names the fields to
 * collect, and valueFromTag turns one field name into its string value, using the inherited
 * context for package, version, network and manifest meta-data lookups. valueFromTag also answers
 * names that getTags does not list, such as record_id and session_id, and returns an empty string
 * for any name it does not know.
 */
package com.dh.log.error;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.dh.log.DHBaseInfo;
import com.dh.log.DHLogger;
import com.dh.framework.utils.DHDeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class DHErrorBaseInfo extends DHBaseInfo {

	/**
	 * Both coordinates are read only by the dev_lat and dev_lon cases; at their starting value of
	 * 0 each tag yields "0.0".
	 */
	double latitude = 0;// 纬度
	double longitude = 0;// 经度	

	@SuppressLint("NewApi")
	public DHErrorBaseInfo(Context appContext) {
		super(appContext);
	}
	
	@Override
	public List<String> getTags() {		
		List<String> tags = new ArrayList<String>();
		tags.add("dev_os");
		
		tags.add("dev_osver");
		tags.add("network_type");
		tags.add("dev_brand");
		tags.add("dev_model");
		
		tags.add("android_id");
		tags.add("source_name");
		tags.add("sdk_name");
		tags.add("product_id"); // app id		
		tags.add("pkg_name");
		tags.add("from_ch");
		tags.add("app_ver");
		
		tags.add("dev_osver_orig");
		tags.add("dh_eng");
		tags.add("dev_serial");
		tags.add("LBCloudId");
		return tags;
	}

	@Override
	public String valueFromTag(String tag) {

		// Starts empty, so unknown tags, the cases that set "" and any case that throws all return
		// an empty string.
		String ret = "";
		try {
			switch (tag) {
			case "dev_os":
				ret = "android";
				break;
			case "account_type":
				ret = "";
				break;
			case "record_id":
				// Nothing is cached, so each record_id lookup asks for a new 32-character value.
				ret = DHDeviceUtils.getStringRandom(32);
				break;
			case "product_id":
				ret = DHDeviceUtils.getMetaValue(context, "dh_appId");
				break;
			case "sdk_name":
				ret = "ods_dh";
				break;
			case "account_name":
				ret = "";
				break;
			case "sdk_ver":
				ret = "";
				break;
			case "dev_model":
				// If the model lookup returns null, toLowerCase throws, the catch below logs it
				// and the tag yields "".
				ret = DHDeviceUtils.GetPhoneModelName().toLowerCase();
				break;
			case "session_id":
				ret = DHDeviceUtils.getStringRandom(32);
				break;
			case "dev_lon":
				ret = String.valueOf(longitude);
				break;
			case "record_time":
				ret = DHDeviceUtils.getCurrentDate();
				break;
			case "pkg_name":
				ret = context.getPackageName();
				break;
			case "app_ver":
				ret = DHDeviceUtils.getVersionCode(context);
				break;
			case "dev_osver_orig":
                // The numeric API level, for example 30 becomes "30", sent beside the release
                // string from dev_osver.
                ret = String.valueOf(Build.VERSION.SDK_INT);
				break;
			case "dev_lat":
				ret = String.valueOf(latitude);
				break;
			case "source_name":
				ret = "dh_ods";
				break;
			case "dev_language":
				ret = DHDeviceUtils.getLanguage();
				break;
			case "android_id":
				ret = DHDeviceUtils.getAndroidId(context);
				break;
			case "account_id":
				ret = "";
				break;
			case "dev_brand":
				ret = DHDeviceUtils.GetBrand().toLowerCase();
				break;
			case "dev_osver":
				ret = DHDeviceUtils.GetSystemVersionRelease();
				break;
			case "network_type":
				ret = DHDeviceUtils.GetNetTypeName(context);
				break;
			case "dev_res":
				ret = DHDeviceUtils.GetRatio(context);
				break;
			case "dev_mac":
				ret = DHDeviceUtils.getMac(context);
				break;
			case "channel_name":
				ret = DHDeviceUtils.getMetaValue(context, "dh_channelName");
				break;
			case "from_ch":
				ret = DHDeviceUtils.getMetaValue(context, "dh_channelId");
				break;
			case "dev_serial":
				ret = DHDeviceUtils.GetSerial();
				break;
			case "LBCloudId":
				ret = DHDeviceUtils.getMetaValue(context, "LBCloudId");
				break;
			case "dh_eng":
				ret = DHDeviceUtils.getMetaValue(context, "dh_eng");
				break;
			default:
				break;
			}

		} catch (Exception ex) {
			// Logged under the error handler's "401" tag; ret keeps the value it had before the
			// failing call.
			DHLogger.d("track_catch", DHErrorHandler.GameType.ERROR_SERVER,
					"logHandlerBase error  " + ex.toString());
		}

		// Guards helpers that return null, so callers never receive null.
		if (ret == null) {
			ret = "";
		}
		return ret;
	}

}
