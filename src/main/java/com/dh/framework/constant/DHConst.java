/*
 * Shared constants: the log tag prefix, the channel modes, the result codes, the process stage
 * codes, fixed status messages, and the Language enum that maps each language to a lowercase
 * locale label.
 */
package com.dh.framework.constant;

/**
 * 常量
 *
 */
public abstract class DHConst {

  /**
   * SDK Log日志tag 通用前缀.
   */
  public static final String LOG_TAG = "DHUnion";

  /**
   * 连接渠道，默认境外版
   */
  public final static int MODE_OVERSEA = 0;
  public final static int MODE_DOMESTIC = 1;

  // 回调处理结果
  public static final int RET_OK = 0; // 成功
  public static final int RET_FAIL = 1; // 失败

  /**
   * 过程状态标识：初始化
   */
  public static final int REQ_INIT = 0;
  /**
   * 过程状态标识：退出
   */
  public static final int REQ_EXIT = 3;
  // 对外的消息，根据过程状态和处理结果确定
  /**
   * 通用成功提示语
   */
  public static final String MSG_OK = "operation ok";
  /**
   * 通用失败提示语
   */
  public static final String MSG_FAIL = "operation fail";
  /**
   * 无法连接网络时的提示语
   */
  public static final String MSG_NET_FAIL = "device has no active network";
  /**
   * context为Null的失败提示语
   */
  public static final String MSG_FAIL_CONTEXT_NULL = "no context referenced";
  /**
   * 初始化参数失败提示语
   */
  public static final String MSG_FAIL_INIT_PARAMS = "init params fail";

  /**
   * SDK语言
   *
   */
  public enum Language {
    /**
     * 默认插件提供语言
     */
    DEFAULT("default"),
    /**
     * 英语
     */
    EN_US("en-us"),
    /**
     * 中文简体
     */
    ZH_CH("zh-cn"),

    ZH_TW("zh-tw"),

    KO_KR("ko-kr"),

    IN_ID("in-id"),

    DE_DE("de-de"),

    ES_ES("es-es"),

    FR_FR("fr-fr"),
    /**
     * 日语
     */
    JA_JP("ja-jp"),

    PT_PT("pt-pt"),

    RU_RU("ru-ru"),

    TH_TH("th-th");

    private String label;

    Language(String name){
      label = name;
    }

    /**
     * Looks a language up by its declaration position. For example, 1 gives "en-us". Any index
     * outside 0 to 12 returns an empty string. The loop keeps scanning after a match, but ordinals
     * are unique, so at most one constant matches.
     */
    public static String getName(int index){
      String label = "";
      for (Language i: values()){
        if(i.ordinal() == index){
          label = i.label;
        }
      }
      return label;
    }
    public String getName(){
      return label;
    }

    /**
     * The label is held on the shared enum constant, so a change here is seen by every later
     * getName call for that constant in the process.
     */
    public void setName(String name){
      this.label = name;
    }

  }

}
