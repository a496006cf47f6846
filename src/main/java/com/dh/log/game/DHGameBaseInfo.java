/*
 * Supplies the device, hardware, channel and app fields attached to game records. getTags names
 * the fields to collect, and valueFromTag turns one name into a string, using the inherited
 * context and manifest meta-data. It lists more fields than the error variant, including CPU,
 * memory, coordinates and ad channel values, and gpu_model, ad_id, user_ip and cpu_frequency
 * always yield an empty string. Brand and model pass through DHUtils.compileExChar before use, and
 * any exception is swallowed without logging.
 */
package com.dh.log.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.dh.log.DHBaseInfo;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.log.base.util.DHUtils;

import java.util.ArrayList;
import java.util.List;

public class DHGameBaseInfo extends DHBaseInfo{

	/**
	 * Both coordinates are read only by the dev_lat and dev_lon cases; at their starting value of
	 * 0 each tag yields "0.0".
	 */
	double latitude = 0;// 纬度
	double longitude = 0;// 经度	

	@SuppressLint("NewApi")
	public DHGameBaseInfo(Context appContext) {
		super(appContext);
	}
	
	@Override
	public List<String> getTags() {		
		// A new list is built on every call, in the order the fields should be collected.
		List<String> tags = new ArrayList<String>();
		tags.add("dev_os");
		tags.add("dev_osver");
		tags.add("dev_res");
		tags.add("network_type");
		tags.add("dev_brand");
		tags.add("dev_model");
		tags.add("dev_os_custom");
		tags.add("dev_osver_custom");
		tags.add("dev_language");
		tags.add("android_id");
		tags.add("dev_lon");
		tags.add("dev_lat");
		tags.add("source_name");
		tags.add("sdk_name");
		tags.add("dev_name");
		tags.add("cpu_model");
		tags.add("cpu_cores");
		tags.add("cpu_frequency");
		tags.add("gpu_model");
		tags.add("ram");
		tags.add("product_id"); // app id		
		tags.add("pkg_name");
		tags.add("channel_name");
		tags.add("ad_id");
		tags.add("from_ch");
		tags.add("user_ip");
		tags.add("app_ver");
		tags.add("ad_channel");
		tags.add("ad_subchannel");
		tags.add("dev_serial");
		tags.add("LBCloudId");
		return tags;
	}

	@Override
	public String valueFromTag(String tag) {

		String ret = "";
		try {
			// Also answers names not in getTags, such as ad_type, session_id and record_id;
			// unknown names fall through to the default and return "".
			switch (tag) {
			case "dev_os":
				ret = "android";
				break;
			case "ad_type":
				ret = DHDeviceUtils.getMetaValue(context, "dh_adName");
				break;
			case "account_type":
				ret = "";
				break;
			case "dev_name":
				// The platform's device code name from Build.DEVICE, which is separate from the
				// model reported by dev_model.
				ret = Build.DEVICE;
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
			case "sdk_name":
				ret = "ods_dh";
				break;
			case "pkg_name":
				ret = context.getPackageName();
				break;
			case "app_ver":
				ret = DHDeviceUtils.getVersionCode(context);
				break;
			case "cpu_cores":
				// Concatenation turns the core count into text, e.g. 8 becomes "8".
				ret = "" + DHDeviceUtils.getCPUCoreNum();
				break;
			case "dev_lat":
				ret = String.valueOf(latitude);
				break;
			case "cpu_model":
				ret = DHDeviceUtils.getCpuName();
				break;
			case "ram":
				ret = DHDeviceUtils.getSTotalMemory();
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
			case "account_name":
				ret = "";
				break;
			case "ad_subchannel":
				// ad_subchannel and ad_channel read different meta keys, dh_secochannel here and
				// dh_mainchannel below.
				ret = DHDeviceUtils.getMetaValue(context, "dh_secochannel");
				break;
			case "dev_model":
				String dev_model = DHDeviceUtils.GetPhoneModelName()
				.toLowerCase();
				// When compileExChar is true for the lowercased model, the value is dropped and
				// the tag yields ""; the brand case below follows the same rule.
				if (!DHUtils.compileExChar(dev_model)){
					ret = dev_model;
				}
				break;
			case "dev_brand":
				String brand = DHDeviceUtils.GetBrand().toLowerCase();
				if (!DHUtils.compileExChar(brand)){
					ret = brand;
				}
				break;
			case "dev_osver":
				ret = DHDeviceUtils.GetSystemVersionRelease();
				break;
			case "network_type":
				ret = DHDeviceUtils.GetNetTypeName(context);
				break;
			case "gpu_model":
				ret = "";
				break;
			case "ad_id":
				ret = "";
				break;
			case "dev_res":
				ret = DHDeviceUtils.GetRatio(context);
				break;
			case "user_ip":
				ret = "";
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
			case "cpu_frequency":
				ret = "";
				break;
			case "record_id":
				ret = DHDeviceUtils.getStringRandom(32);
				break;
			case "product_id":
				ret = DHDeviceUtils.getMetaValue(context, "dh_appId");
				break;
			case "ad_channel":
				ret = DHDeviceUtils.getMetaValue(context, "dh_mainchannel");
				break;
			case "dev_serial":
				ret = DHDeviceUtils.GetSerial();
				break;
			case "LBCloudId":
				ret = DHDeviceUtils.getMetaValue(context, "LBCloudId");
				break;
			default:
				break;
			}

		} catch (Exception ex) {
		}

		// The catch above is empty, so a failing helper leaves ret at "" or at whatever it already
		// held, with no log entry; a null result is mapped to "" here.
		if (ret == null) {
			ret = "";
		}

		return ret;
	}

}
