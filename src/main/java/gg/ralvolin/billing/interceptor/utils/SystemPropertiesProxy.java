/*
 * Reads Android system properties by loading android.os.SystemProperties through the context's
 * class loader and calling its static get or getBoolean by reflection. Each public method funnels
 * into invoke, which logs any failure and returns the caller's default instead of throwing.
 */
package gg.ralvolin.billing.interceptor.utils;

import android.content.Context;
import android.util.Log;

/**
 * Reads Android system properties (the player's host sets the bst.* ones) through
 * the hidden android.os.SystemProperties, which apps cannot link to.
 */
public class SystemPropertiesProxy {

    private static final String TAG = "SystemPropertiesProxy";

    public static String get(Context context, String key) {
        return get(context, key, "");
    }

    public static String get(Context context, String key, String def) {
        return (String) invoke(context, "get", String.class, key, def);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        // def is boxed to Boolean for invoke, and the cast unboxes the reflective result or the
        // returned default.
        return (Boolean) invoke(context, "getBoolean", boolean.class, key, def);
    }

    /**
     * type is the second parameter type of the looked-up method. getBoolean needs boolean.class,
     * not Boolean.class, or getMethod fails and def is returned. invoke passes null as the
     * receiver because these methods are static.
     */
    private static Object invoke(Context context, String method, Class<?> type, String key, Object def) {
        try {
            Class<?> systemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            return systemProperties.getMethod(method, String.class, type).invoke(null, key, def);
        } catch (Exception e) {
            Log.e(TAG, "read system property " + key + " failure", e);
            return def;
        }
    }
}
