package com.jalreno.ads;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Every value is stored as a string in one private SharedPreferences file. Booleans are
 * "true"/"false" and numbers are decimal text. A missing value reads as "".
 */
class PrefsStore {
    private static final String PREF_PREFIX = ".com.jalreno.ads.";
    private static final String KEY_PRIVATE_APP = "private_app";
    private static final String KEY_INSTALL_REFERRER = "install_referrer";
    private static final String KEY_CLICK_DATA = "click_data";
    private static final String KEY_INSTALLED_PACKAGES = "installed_packages";
    private static final String KEY_NOTIFICATION_CONTENT_TITLE = "notification_content_title";
    private static final String KEY_NOTIFICATION_CONTENT_TEXT = "notification_content_text";
    private static final String KEY_NOTIFICATION_ICON = "notification_icon";
    private static final String KEY_NOTIFICATION_HOUR = "notification_hour";
    private static final String KEY_NOTIFICATION_DELAY = "notification_delay";
    private static final String KEY_NOTIFICATION_ID = "notification_id";
    private static final String KEY_NOTIFICATION_ENABLED = "notification_enabled";
    private static final String KEY_SERVICE_START_TIME = "service_start_time";
    private static final String KEY_KILL_SERVICE_AM = "kill_service_am";
    private static final String KEY_KILL_SERVICE_GP = "kill_service_gp";
    private static final String KEY_NOTIFICATION_MIN = "notification_min";
    private static final String KEY_INSTALLED_APP_IDS = "installed_app_ids";
    private static final String KEY_COUNTRY_CODE = "country_code";
    private static final String KEY_NOTIFICATION_INTERVAL = "notification_interval";
    private static final String KEY_DEBUG_MODE = "debug_mode";

    static int getNotificationDelay(Context context) {
        String sVal = getStringValue(context, KEY_NOTIFICATION_DELAY);
        // An empty value means 0. A stored value that is not a number throws
        // NumberFormatException.
        if (sVal.equals("")) sVal = "0";
        return Integer.parseInt(sVal);
    }

    static long getServiceStartTime(Context context) {
        String sVal = getStringValue(context, KEY_SERVICE_START_TIME);
        // The first read stores the current time. The returned value comes from a second
        // currentTimeMillis call, so it can differ slightly from the stored one.
        if (sVal.equals("")) {
            setServiceStartTime(context);
            sVal = "" + System.currentTimeMillis();
        }

        return Long.parseLong(sVal);
    }

    /**
     * For package a.b the file name is "a.b.com.jalreno.ads.".
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + PREF_PREFIX, Context.MODE_PRIVATE);
    }

    static String getCountryCode(Context context) {
        return getStringValue(context, KEY_COUNTRY_CODE);
    }

    private static String getStringValue(Context context, String key) {
        // A null context reads as "", so every getter falls back to its default.
        if (context == null) return "";
        return getPrefs(context).getString(key, "");
    }

    static JSONArray getClickData(Context context) {
        try {
            String sVal = getStringValue(context, KEY_CLICK_DATA);
            // Stored as a JSON array of "key|value" strings, e.g. ["abc|123"]. Unparseable data
            // yields an empty array.
            return sVal.isEmpty() ? new JSONArray() : new JSONArray(sVal);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return new JSONArray();
    }

    static void clearClickData(Context context) {
        // Putting null removes the key, so later reads see an empty array.
        putString(context, KEY_CLICK_DATA, null);
    }

    static void setNotificationDelay(Context context, int delay) {
        putString(context, KEY_NOTIFICATION_DELAY, delay + "");
    }

    static void setNotificationInterval(Context context, long interval) {
        putString(context, KEY_NOTIFICATION_INTERVAL, interval + "");
    }

    static void setCountryCode(Context context, String countryCode) {
        putString(context, KEY_COUNTRY_CODE, countryCode);
    }

    static void addClick(Context context, String key, String value) {
        // Keeps at most one record per key by removing the existing one before appending.
        String[] existing = findClickRecord(context, key);
        if (existing != null) {
            removeClick(context, existing[0], existing[1]);
        }
        JSONArray items = getClickData(context);
        items.put(key + "|" + value);
        // apply() persists asynchronously, but later reads through the same preferences see the
        // new value at once.
        putString(context, KEY_CLICK_DATA, items.toString());
    }

    private static void setBooleanValue(Context context, String key, boolean value) {
        putString(context, key, value ? "true" : "false");
    }

    static void setDebugMode(Context context, boolean value) {
        setBooleanValue(context, KEY_DEBUG_MODE, value);
    }

    static boolean isDebugMode(Context c) {
        return getBooleanValue(c, KEY_DEBUG_MODE);
    }

    private static boolean getBooleanValue(Context context, String key) {
        // Only the exact string "true" counts as true. A missing value reads false.
        return getStringValue(context, key).equals("true");
    }

    /**
     * Returns the split parts of the first record whose key matches, e.g. "abc|123" gives ["abc",
     * "123"]. Returns null for a null key or when there is no match.
     */
    static String[] findClickRecord(Context context, String key) {
        JSONArray data = getClickData(context);
        if (key == null) return null;

        for (int i = 0; i < data.length(); i++) {
            try {
                Object ob = data.get(i);
                String[] vals = ob.toString().split("\\|", 2);
                if (vals[0].equals(key)) {
                    return vals;
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    static int getNotificationHour(Context c) {
        String sHour = getStringValue(c, KEY_NOTIFICATION_HOUR);
        if (sHour.equals("")) sHour = "12"; // noon by default
        return Integer.parseInt(sHour);
    }

    static long getNotificationInterval(Context c) {
        String s = getStringValue(c, KEY_NOTIFICATION_INTERVAL);
        if (s.equals("")) {
            s = NotificationScheduler.INTERVAL_1_DAY + ""; // default 1 day
        }
        return Long.parseLong(s);
    }

    static String getInstalledAppIds(Context c) {
        return getStringValue(c, KEY_INSTALLED_APP_IDS);
    }

    static void setServiceStartTime(Context context) {
        putString(context, KEY_SERVICE_START_TIME, System.currentTimeMillis() + "");
    }

    static void setNotificationHour(Context context, int value) {
        putString(context, KEY_NOTIFICATION_HOUR, value + "");
    }

    static void setInstalledAppIds(Context context, String csvIds) {
        putString(context, KEY_INSTALLED_APP_IDS, csvIds);
    }

    static void removeClick(Context context, String key, String value) {
        try {
            List<Object> list = Helpers.jsonToList(getClickData(context));
            // Removes the first entry equal to "key|value". If there is none, the list is
            // rewritten unchanged.
            list.remove(key + "|" + value);
            putString(context, KEY_CLICK_DATA, Helpers.listToJson(list).toString());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    static void setKillServiceAm(Context context, boolean value) {
        setBooleanValue(context, KEY_KILL_SERVICE_AM, value);
    }

    static boolean isClickDataEmpty(Context context) {
        return getClickData(context).length() == 0;
    }

    /**
     * An empty value means 0, and a non-numeric value throws.
     */
    static int getNotificationIcon(Context c) {
        String s = getStringValue(c, KEY_NOTIFICATION_ICON);
        if (s.equals("")) {
            s = "0";
        }
        return Integer.parseInt(s);
    }

    static String getInstalledPackages(Context c) {
        return getStringValue(c, KEY_INSTALLED_PACKAGES);
    }

    static void setNotificationIcon(Context context, int icon) {
        putString(context, KEY_NOTIFICATION_ICON, icon + "");
    }

    static void setInstalledPackages(Context context, String csvApps) {
        putString(context, KEY_INSTALLED_PACKAGES, csvApps);
    }

    private static void putString(Context context, String key, String value) {
        // Without a context the write is silently dropped.
        if (context == null) return;
        getPrefs(context).edit().putString(key, value).apply();
    }

    static void setKillServiceGp(Context context, boolean value) {
        setBooleanValue(context, KEY_KILL_SERVICE_GP, value);
    }

    static boolean isKillServiceAm(Context context) {
        return getBooleanValue(context, KEY_KILL_SERVICE_AM);
    }

    /**
     * An empty value means 0, and a non-numeric value throws.
     */
    static int getNotificationId(Context c) {
        String s = getStringValue(c, KEY_NOTIFICATION_ID);
        if (s.equals("")) {
            s = "0";
        }
        return Integer.parseInt(s);
    }

    static String getInstallReferrer(Context c) {
        return getStringValue(c, KEY_INSTALL_REFERRER);
    }

    static void setNotificationId(Context context, int id) {
        putString(context, KEY_NOTIFICATION_ID, id + "");
    }

    static void setInstallReferrer(Context context, String referrer) {
        putString(context, KEY_INSTALL_REFERRER, referrer);
    }

    static void setNotificationEnabled(Context c, boolean value) {
        setBooleanValue(c, KEY_NOTIFICATION_ENABLED, value);
    }

    static boolean isKillServiceGp(Context context) {
        return getBooleanValue(context, KEY_KILL_SERVICE_GP);
    }

    /**
     * An empty value means 0, and a non-numeric value throws.
     */
    static int getNotificationMin(Context c) {
        String s = getStringValue(c, KEY_NOTIFICATION_MIN);
        if (s.equals("")) {
            s = "0";
        }
        return Integer.parseInt(s);
    }

    static String getNotificationContentText(Context c) {
        String s = getStringValue(c, KEY_NOTIFICATION_CONTENT_TEXT);
        if (s.equals("")) {
            s = "Pull down this notification bar to learn more...";
        }
        return s;
    }

    static void setNotificationMin(Context c, int value) {
        putString(c, KEY_NOTIFICATION_MIN, value + "");
    }

    static void setNotificationContentText(Context c, String value) {
        putString(c, KEY_NOTIFICATION_CONTENT_TEXT, value);
    }

    static void setPrivateApp(Context c, boolean value) {
        setBooleanValue(c, KEY_PRIVATE_APP, value);
    }

    static boolean isNotificationEnabled(Context c) {
        return getBooleanValue(c, KEY_NOTIFICATION_ENABLED);
    }

    static String getNotificationContentTitle(Context c) {
        String s = getStringValue(c, KEY_NOTIFICATION_CONTENT_TITLE);
        // Falls back to the app name, then to a fixed title when the name is null or empty.
        if (s.equals("")) {
            s = Helpers.getAppName(c);
            if (s == null || s.equals("")) {
                s = "AdJalreno Network";
            }
        }
        return s;
    }

    static void setNotificationContentTitle(Context c, String value) {
        putString(c, KEY_NOTIFICATION_CONTENT_TITLE, value);
    }

    static boolean isPrivateApp(Context c) {
        return getBooleanValue(c, KEY_PRIVATE_APP);
    }
}
