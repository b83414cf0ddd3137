/*
 * Central holder of app-wide literals: integer codes for page kinds, phone flows, order tabs and
 * order statuses, string keys for passing data between screens, and string order-type values.
 * Nothing here computes; callers read the fields directly, so changing a value changes what every
 * reader compares or sends. Two fields, REG_TYPE and selectCity, are not final and act as shared
 * mutable state visible to all code in the process.
 */
package com.lorrato.guide.model;

public class Constants {
    /**
     * Page-kind codes run 0 to 7 in sequence; HTML_TYPE_UNKNOWN below uses -1, so it never
     * collides with a real kind.
     */
    public static final int HTML_TYPE_MAIN = 0;
    public static final int HTML_TYPE_SEARCH = 1;
    public static final int HTML_TYPE_SEARCH_RESULT = 2;
    public static final int HTML_TYPE_DISCOVERY = 3;
    public static final int HTML_TYPE_DETAIL = 4;
    public static final int HTML_TYPE_MESSAGE = 5;
    public static final int HTML_TYPE_DATE = 6;
    public static final int HTML_TYPE_Destination = 7;

    public static final int HTML_TYPE_UNKNOWN = -1;

    /**
     * Key strings are only labels, so the code that stores a value and the code that reads it must
     * use the same constant.
     */
    public static final String KEY_WIDGET_WEB_TYPE = "key_web_type";
    public static final String KEY_WIDGET_WEB_URL = "key_web_url";
    public static final String KEY_WIDGET_WEB_TITLE = "key_web_title";

    public static final String KEY_BOTTOM_HEIGHT = "key_bottom_height";

    public static final String KEY_ACTIVITY_TYPE_FORGET_PASSWORD= "key_activity_type_forget_password";

    public static final String KEY_THIRD_PLATFORM_TYPE = "key_platform_type";
    public static final String KEY_THIRD_PLATFORM_ID = "key_platform_id";

    /**
     * Platform name strings for third-party sign-in; exact spelling and case are part of each
     * value.
     */
    public static final String TYPE_WECHAT = "WeiXin";
    public static final String TYPE_SINA = "SinaWeibo";
    public static final String TYPE_QQ = "QQ";

    public static final String KEY_USER_INFO = "key_USER_INFO";
    public static final String KEY_BIND_PHONE = "key_BIND_PHONE";

    public static final String KEY_BIND_PHONE_REQUEST_TYPE = "key_bind_phone_request_type";
    public static final String REGISTER_PHONE = "register_phone";
    public static final String REGISTER_PASSWORD = "register_password";
    /**
     * Not final, so any code may reassign REG_TYPE, and every later reader sees the new value.
     */
    public static String REG_TYPE = "1";

    /**
     * Mutable and shared across the process; it starts as an empty string until some code assigns
     * a city.
     */
    public static String selectCity = "";

    /**
     * Phone flow codes 0 to 3, one per purpose; the same numbers appear in other int groups here,
     * so compare only within this group.
     */
    public static final int KEY_TYPE_PHONE_BIND = 0;
    public static final int KEY_TYPE_PHONE_LOGIN = 1;
    public static final int KEY_TYPE_PHONE_FORGET_PASSWORD = 2;
    public static final int KEY_TYPE_PHONE_REGISTER = 3;

    public static final String DEVICE_TYPE = "android";

    /**
     * Status values 3 and 5 share numbers with ORDER_TYPE_PAYED and ORDER_TYPE_FINISH below but
     * belong to a separate scheme.
     */
    public static final int ORDER_STATUS_COMPLETE = 3;
    public static final int ORDER_STATUS_CANCEL = 5;

    public static final int REQUEST_CODE_ORDER_LIST = 17;
    public static final int RESULT_CODE_BACK_HOME = 33;

    public static final String URL_COUPON = "";

    public static final String URL_REVIEW = "http://m.tourapp.example/review/add/id/";

    /**
     * Order tab filters run 0 to 5, with 0 selecting all orders.
     */
    public static final int ORDER_TYPE_ALL = 0;
    public static final int ORDER_TYPE_NOT_PAY = 1;
    public static final int ORDER_TYPE_NOT_CONFIRM = 2;
    public static final int ORDER_TYPE_PAYED = 3;
    public static final int ORDER_TYPE_NOT_REVIEW = 4;
    public static final int ORDER_TYPE_FINISH = 5;
    public static final String KEY_ORDER_TYPE = "key_order_type";
    public static final String KEY_ORDER_ID = "key_order_id";

    public static final String MSG_TYPE_ORDER = "用户订单消息";
    public static final String MSG_TYPE_SYSTEM = "用户APP系统通知";
    public static final String EMCHAT_SHOU_BEFORE="kefuchannelimid_000001";
    public static final String EMCHAT_SHOU_AFTER="kefuchannelimid_000002";
    public static final String EMCHAT_APPKEY="YOUR_EMCHAT_APPKEY";

    /**
     * These values do not repeat the constant names, for example ORDER_TYPE_Carpool holds "hotel"
     * and ORDER_TYPE_Plane holds "traffic", so trace usage by value.
     */
    public static final String ORDER_TYPE_Carpool = "hotel";
    public static final String ORDER_TYPE_Food = "ticket";
    public static final String ORDER_TYPE_Ticket = "mp";
    public static final String ORDER_TYPE_Hsrticket="hsrticket";
    public static final String ORDER_TYPE_Chartered = "car";
    public static final String ORDER_TYPE_SingleCar = "singlecar";
    public static final String ORDER_TYPE_Plane = "traffic";
    public static final String ORDER_TYPE_Boutique_route = "locals";
    public static final String ORDER_TYPE_Business = "business";
    public static final String ORDER_TYPE_Themetravel="themetravel";
    public static final String ORDER_TYPE_Match = "match";

}
