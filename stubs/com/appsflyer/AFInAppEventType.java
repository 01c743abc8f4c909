// Stand-in for the AppsFlyer SDK: the members and constants the game calls; see AppsFlyerLib.
package com.appsflyer;

public class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";
    public static final String LOGIN = "af_login";
    public static final String RE_ENGAGE = "af_re_engage";
    public static final String OPENED_FROM_PUSH_NOTIFICATION = "af_opened_from_push_notification";
}
