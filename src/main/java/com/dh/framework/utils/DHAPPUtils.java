/*
 * Reports which regional build is running by reading the integer "dh_mode" meta-data value through
 * DHMetaDataUtils and comparing it with the Country constants. Each check reads the value again,
 * so nothing is cached between calls. init only asks DHDeviceUtils to load the device id.
 */
package com.dh.framework.utils;

import android.content.Context;

public class DHAPPUtils {

    /**
     * The mode values that "dh_mode" is compared against; each check below is an exact equality
     * test.
     */
    public class Country {
        public static final int OVERSEA = 0;
        public static final int CHINA = 1;
        public static final int GLOBAL = 2;
    }


    /**
     * A mode outside 0, 1 and 2 makes all three checks return false.
     */
    public static boolean isOversea(Context activity) {
        int mode = DHMetaDataUtils.getInt(activity, "dh_mode");

        if (Country.OVERSEA == mode) {
            return true;
        }
        return false;
    }

    public static boolean isChina(Context activity) {
        int mode = DHMetaDataUtils.getInt(activity, "dh_mode");

        if (Country.CHINA == mode) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否为全球版
     */
    public static boolean isGlobal(Context context) {
        int mode = DHMetaDataUtils.getInt(context, "dh_mode");

        if (Country.GLOBAL == mode) {
            return true;
        }
        return false;
    }

    public static void init(Context activity) {
        DHDeviceUtils.loadDeviceId(activity);
    }

}
