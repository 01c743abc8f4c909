// Stand-in for the AppsFlyer SDK: the members and constants the game calls; see AppsFlyerLib.
package com.appsflyer;

public class AFInAppEventParameterName {
    public static final String REVENUE = "af_revenue";
    public static final String ORDER_ID = "af_order_id";
    public static final String CONTENT_ID = "af_content_id";
}
