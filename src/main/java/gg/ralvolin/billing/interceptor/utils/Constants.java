/*
 * Form field names used in stat requests, kept as string constants. IapStatServiceGenerator uses
 * fourteen of them as keys for the device fields it puts at the front of every form body. Several
 * others, such as event_type, tag and arg1 to arg4, match the names IapStatClient writes literally
 * in its annotations.
 */
package gg.ralvolin.billing.interceptor.utils;

public class Constants {

    /**
     * Values are sent unchanged as form keys through addEncoded, so each one must stay valid
     * URL-encoded text.
     */
    public static final String PARAM_ANDROID_GOOGLE_AD_ID = "android_google_ad_id";
    public static final String PARAM_ANDROID_ID = "android_id";
    public static final String PARAM_ANDROID_IMAGE = "android_image";
    public static final String PARAM_ANDROID_RESOLUTION = "android_resolution";
    public static final String PARAM_ARG1 = "arg1";
    public static final String PARAM_ARG2 = "arg2";
    public static final String PARAM_ARG3 = "arg3";
    public static final String PARAM_ARG4 = "arg4";
    public static final String PARAM_BLUESTACKS_ACCOUNT_ID = "bluestacks_account_id";
    public static final String PARAM_CAMPAIGN_HASH = "campaign_hash";
    public static final String PARAM_COUNTRY = "country";
    public static final String PARAM_EVENT_TYPE = "event_type";
    public static final String PARAM_GUID = "guid";
    public static final String PARAM_HYPERVISOR = "hypervisor";
    public static final String PARAM_INSTALLED_APPS = "installed_apps";
    public static final String PARAM_INSTALL_ID = "install_id";
    public static final String PARAM_INSTANCE = "instance";
    public static final String PARAM_INSTANCE_ABI = "instance_abi";
    public static final String PARAM_LOCALE = "locale";
    public static final String PARAM_MACHINE_ID = "machine_id";
    public static final String PARAM_OEM = "oem";
    /**
     * Same key that IapStatClient sends as appPkg; its separate app_package field has no constant
     * here.
     */
    public static final String PARAM_PACKAGE_NAME = "app_pkg";
    public static final String PARAM_PLAYER_VERSION = "player_version";
    public static final String PARAM_TAG = "tag";
    public static final String PARAM_VERSION_MACHINE_ID = "version_machine_id";

}
