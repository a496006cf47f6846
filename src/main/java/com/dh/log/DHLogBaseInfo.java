/*
 * Supplies the device, app and session fields attached to each log record. getTags lists the field
 * names, and valueFromTag maps a name to its value, reading device data through DHDeviceUtils and
 * the context inherited from DHBaseInfo. Every value except session_id is read again on each
 * lookup, and session_id stays fixed for as long as the class stays loaded.
 */
package com.dh.log;

import android.content.Context;

import com.dh.framework.utils.DHDeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class DHLogBaseInfo extends DHBaseInfo {
	/** One session id for every record of this app session. */
	private static final String SESSION_ID = DHDeviceUtils.getStringRandom(32);

	public DHLogBaseInfo(Context context) {
		super(context);
	}

	@Override
	public List<String> getTags() {
		// A new list is built on every call, so callers may change it freely; each name here has a
		// matching case in valueFromTag.
		List<String> array = new ArrayList<String>(); 
		 array.add("dev_uuid");  
		 array.add("dev_os");  
		 array.add("dev_osver");  
		 array.add("dev_res"); 
		 array.add("pkg_name");  
		 array.add("app_ver"); 
		 array.add("network_type"); 
		 array.add("dev_brand");  
		 array.add("dev_model"); 
		 array.add("dev_imei"); 
		 array.add("dev_mac"); 
		 array.add("dev_language");  
		 array.add("record_id");  
		 array.add("record_time");  
		 array.add("session_id"); 
		 array.add("source_name");  
		 array.add("sdk_name");  
		 array.add("sdk_ver");  
		 array.add("product_id");  
		 array.add("android_id"); 
		 return array;
	}

	@Override
	public String valueFromTag(String tag) {
		// Starting empty means an unknown tag returns an empty string. dev_uuid, whose case sets
		// nothing, also returns an empty string.
		String ret = "";
		// A String switch calls hashCode on the tag, so a null tag throws NullPointerException
		// instead of returning the empty default.
		switch (tag) {
		case "dev_uuid":
		    break;
		case "dev_os": 
		    ret = "android";
		    break;
		case "dev_osver":
			ret = DHDeviceUtils.GetSystemVersionRelease();
		    break;
		case "dev_res":
    		ret = DHDeviceUtils.GetRatio(context);
		    break;
		case "pkg_name": 
			ret = context.getPackageName();
		    break;
		case "app_ver": 
			ret = DHDeviceUtils.getVersionCode(context);
		    break;
		case "network_type": 
    		ret = DHDeviceUtils.GetNetTypeName(context);
		    break;
		case "dev_brand":
			ret = DHDeviceUtils.GetBrand(); 
		    break;
		case "dev_model": 
			ret = DHDeviceUtils.GetPhoneModelName();  
		    break;
		case "dev_imei":
			ret = DHDeviceUtils.GetPhoneIMEI(context);
		    break;
		case "dev_mac": 
			ret = DHDeviceUtils.getMac(context);
		    break;
		case "dev_language":
			ret = DHDeviceUtils.getLanguage(); 
		    break; 
		case "record_id": 
			// A new 32-character random value on every lookup, so record_id differs each time it is
			// read.
			ret = DHDeviceUtils.getStringRandom(32);
		    break;
		case "record_time": 
			ret = DHDeviceUtils.getCurrentDate(); 
		    break;
		case "session_id":
			ret = SESSION_ID;
		    break;
		case "source_name":
			ret = "dh_ods";
		    break;
		case "sdk_name":
			ret = "ods_dh";
		    break;
		case "sdk_ver": 
			ret = "";
		    break;
		case "product_id": 
			// Reads the dh_appId entry from the app's metadata, the same key DHTrackAgent sends
			// with its config request.
			ret = DHDeviceUtils.getMetaValue(context, "dh_appId");
		    break;
		case "android_id":
			ret = DHDeviceUtils.getAndroidId(context);
		    break;
		}
		return ret;
	}
	
}
