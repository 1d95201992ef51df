/*
 * Event names placed in the event field of Agent.callToLua messages. The handler receives the
 * string values, not the field names, and the two differ in spelling in places.
 */
package com.lormetra.sdkAgent;

public class SDKEnum {
    /**
     * The value differs from the field name: initCallBack sends "initCallback".
     */
    public static String initCallBack = "initCallback";
    public static String loginCallback = "loginCallback";
    public static String bindPhoneCallback = "bindPhoneCallback";
    public static String audioPermisionCallback = "audioPermisionCallback";
    public static String logoutCallback = "logoutCallback";
    public static String netStateCallback = "netStateCallback";
    public static String shareCallback = "shareCallback";
    public static String backLoginPageCallback = "backLoginPageCallback";
    public static String adultCallback = "adultCallback";
    /**
     * The field name differs from the event name here as well; the event sent is "switch".
     */
    public static String sdkSwitch = "switch";
    public static String realNameCallback = "realNameCallback";
    public static String agreementCallback = "agreementCallback";
    public static String directionCallback = "directionCallback";
    public static String openTapTapCallback = "openTapTapCallback";
    public static String authCodeCallback = "authCodeCallback";
    public static String softInputEvent = "softInputEvent";
    public static String softInputCharData = "softInputCharData";
}
