/*
 * Collects fixed key strings as constants in one class. The key is each constant's value, not its
 * field name, and the values mix lower-case and upper-case spellings.
 */
package com.lorrato.guide.util.pref;

public class PrefKeys {

    public static final String USER_CONFIG_INFO = "user_config_info";
    public static final String USER_FIRST_START_UP = "FIRST_START_UP";

    public static final String USER_ADDRESS_INFO = "user_address_history";

    public static final String USER_BAOCHE_INFO = "user_baoche_info";
    public static final String USER_BAOCHE_INFO_TITLE = "USER_BAOCHE_INFO_TITLE";
    public static final String USER_BAOCHE_DATE = "USER_BAOCHE_DATE";
}
