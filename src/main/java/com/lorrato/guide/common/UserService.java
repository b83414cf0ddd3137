/*
 * Empty subclass of the JPush JCommonService; all behaviour is inherited.
 */
package com.lorrato.guide.common;

import cn.jpush.android.service.JCommonService;

public class UserService extends JCommonService {
}
