/*
 * Gathers the shared constants of the platform layer on top of DHSDKConst, whose members can also
 * be reached through this class name. They cover int result codes, short status and error
 * messages, login type names, login mode numbers, analytics event names and key names for result
 * details. Each event value joins a numeric id and an upper-case name with two colons, and no id
 * repeats among the events here. Every field is static final, so the class holds no state.
 */
package com.dh.platform.constants;

import com.dh.DHSDKConst;

/**
 * platform常用字符串
 */
public class PlatformConstants extends DHSDKConst {


    /**
     * The result codes here and below are distinct ints: OK 0, CANCEL 1, CLOSE 2, PENDING 3, RETRY
     * 4, UNKNOWN -1 and OTHER 99. The pay dialog's close button sends RESULT_CLOSE together with
     * RESULT_CANCEL.
     */
    public static final int RESULT_PENDING = 3;

    public static final int RESULT_RETRY = 4;

    /**
     * The message constants are literal text, some with spaces and others with underscores, so
     * refer to them by constant rather than retyping the text.
     */
    public static final String INIT_OK_MSG = "init ok";


    public static final String INIT_FAIL_MSG = "init fail";

    public static final String LOGIN_NULL_MSG = "login null";

    public static final String NET_NULL_MSG = "net null";


    public static final int RESULT_CLOSE = 2;


    public static final String ENCODED_MSG_PAY_CLOSED = "充值系统已关闭";

    public static final String INIT_PLATFORM_FAIL_MSG = "fail to init platform";

    public static final String GET_PAY_INFO_FAIL_MSG = "fail to get pay info";

    public static final String PAY_INFO_INCOMPLETE_MSG = "pay info incomplete";

    public static final String OPERATION_SUCCESS_MSG = "operation successed";

    public static final String OPERATION_FAILED_MSG = "operation_failed";

    public static final String OPERATION_COMPLETE_MSG = "operation_complete";

    public static final String USER_CANCEL_MSG = "user cancel";

    public static final String USER_CLOSE_MSG = "user close";

    public static final int RESULT_OK = 0;

    public static final int RESULT_UNKNOWN = -1;

    public static final int RESULT_CANCEL = 1;

    public static final String LOAD_CONFIG_SUCCESS_MSG = "load config success";

    public static final String LOAD_CONFIG_FAILED_MSG = "load config failed";

    public static final String RESTORE_CONFIG_SUCCESS_MSG = "restore config success";

    /**
     * Each login type value repeats its constant's name in mixed case after the LoginType_ prefix.
     */
    public static final String LOGIN_TYPE_COMMON = "LoginType_Common";

    public static final String LOGIN_TYPE_REG = "LoginType_Reg";

    public static final String LOGIN_TYPE_QUICK_TJL = "LoginType_Quick_Tjl";

    public static final String LOGIN_TYPE_QUICK_VISITOR = "LoginType_Quick_Visitor";

    public static final String LOGIN_TYPE_QUICK_HISTORY = "LoginType_Quick_History";

    public static final String LOGIN_TYPE_BINDING = "LoginType_Binding";

    public static final String LOGIN_TYPE_KD = "LoginType_Kd";

    public static final String PAY_ERROR_TAG = "PAY ERROY";

    /**
     * 支付失败_用户退出
     */
    public static final String PAY_USER_EXIT_TAG = "PAY USER EXIT";


    public static final String LOGOUT_SUCCESS_MSG = "login out success!";

    public static final String LOGOUT_FAILED_MSG = "login out failed!";

    public static final int RESULT_OTHER = 99;

    /**
     * Event values take the form id::NAME, and both parts belong to the one string, so changing
     * either one changes the whole value.
     */
    public static final String EVENT_BIND_FACEBOOK = "430014::SDK_CLIENT_BIND_FACEBOOK";

    public static final String EVENT_BIND_GOOGLE = "430015::SDK_CLIENT_BIND_GOOGLE";

    public static final String EVENT_BIND_SUCCESS = "430018::SDK_CLIENT_BIND_SUCCESS";

    public static final String EVENT_BIND_FAIL = "430019::SDK_CLIENT_BIND_FAIL";

    public static final String EVENT_BIND_CANCEL = "430020::SDK_CLIENT_BIND_CANCEL";

    public static final String EVENT_ANDROID_ON_RESUME = "120001::SDK_CLIENT_ANDROID_ONRESUME";

    public static final String EVENT_ANDROID_ON_PAUSE = "120002::SDK_CLIENT_ANDROID_ONPAUSE";

    public static final String EVENT_LAUNCH = "100100::SDK_CLIENT_LAUNCH";

    public static final String EVENT_SPLASH_START = "100101::SDK_CLIENT_SPLASH_START";

    public static final String EVENT_SPLASH_END = "100109::SDK_CLIENT_SPLASH_END";

    /**
     * Key names are snake_case strings equal to their constant names in lower case, except
     * KEY_LOGIN_UNIQUE_ID and KEY_BIND_UNIQUE_ID, which add an sdk_ prefix.
     */
    public static final String KEY_ERROR_CODE = "error_code";

    public static final String KEY_ERROR_MSG = "error_msg";

    public static final String KEY_ORI_PAY_INFO = "ori_pay_info";

    public static final String KEY_SDK_CLIENT_ORDER = "sdk_client_order";

    public static final String KEY_SDK_SERVER_ORDER = "sdk_server_order";

    public static final String KEY_CP_MEMO = "cp_memo";

    public static final String KEY_LOGIN_UNIQUE_ID = "sdk_login_unique_id";

    public static final String KEY_BIND_UNIQUE_ID = "sdk_bind_unique_id";

    public static final String KEY_CHANNEL_TYPE = "channel_type";


    /**
     * The login modes are the ints 1, 2 and 3, numbered to match their names.
     */
    public static final int LOGIN_MODE_ONE = 1;

    public static final int LOGIN_MODE_TWO = 2;

    public static final int LOGIN_MODE_THREE = 3;


     /**
      * The remaining event constants keep the id::NAME form; their ids are not in declaration
      * order, so look them up by name.
      */
     public static final String EVENT_LOGIN_START = "430002::SDK_CLIENT_LOGIN_START";

      public static final String EVENT_LOGIN_CANCEL = "430001::SDK_CLIENT_LOGIN_CANCEL";

      public static final String EVENT_LOGIN = "430000::SDK_CLIENT_LOGIN";

      public static final String EVENT_LOGIN_FACEBOOK = "430003::SDK_CLIENT_LOGIN_FACEBOOK";

      public static final String EVENT_LOGIN_GOOGLE = "430004::SDK_CLIENT_LOGIN_GOOGLE";

      public static final String EVENT_LOGIN_GUEST = "430005::SDK_CLIENT_LOGIN_GUEST";

      public static final String EVENT_LOGIN_SHANYAN = "430006::SDK_CLIENT_LOGIN_SHANYAN";

      public static final String EVENT_LOGIN_PHONE = "430007::SDK_CLIENT_LOGIN_PHONE";

      public static final String EVENT_LOGIN_QQ = "430008::SDK_CLIENT_LOGIN_QQ";

      public static final String EVENT_LOGIN_WECHAT = "430009::SDK_CLIENT_LOGIN_WECHAT";

      public static final String EVENT_LOGIN_TAPTAP = "430010::SDK_CLIENT_LOGIN_TAPTAP";

     public static final String EVENT_LOGIN_NAVER = "430022::SDK_CLIENT_LOGIN_NAVER";

     public static final String EVENT_LOGIN_ESOUL = "430023::SDK_CLIENT_LOGIN_ESOUL";

    public static final String EVENT_LOGIN_JCODE = "430024::SDK_CLIENT_LOGIN_JCODE";

     public static final String EVENT_PAY_START = "530001::SDK_CLIENT_PAY_START";

     public static final String EVENT_PAY_CANCEL = "530004::SDK_CLIENT_PAY_CANCEL";

     public static final String EVENT_PAY = "530000::SDK_CLIENT_PAY";

     public static final String EVENT_PAY_ORDER_SUCC = "530002::SDK_CLIENT_PAY_ORDER_SUCC";

     public static final String EVENT_PAY_ORDER_FAIL = "530003::SDK_CLIENT_PAY_ORDER_FAIL";

      public static final String EVENT_LOGOUT = "430021::SDK_CLIENT_LOGOUT";

      public static final String EVENT_BIND_START = "430013::SDK_CLIENT_BIND_START";

      public static final String EVENT_LOGIN_HUAWEI = "430025::SDK_CLIENT_LOGIN_HUAWEI";

      public static final String EVENT_BIND_HUAWEI = "430016::SDK_CLIENT_BIND_HUAWEI";
}
