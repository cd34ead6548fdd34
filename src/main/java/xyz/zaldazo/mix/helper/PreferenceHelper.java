/*
 * Gives static access to the app's default SharedPreferences under the fixed key names below. init
 * must run first, because it sets the shared mSP that every method uses. Before init, each getter
 * returns its defValue, but each putter throws NullPointerException on mSP.
 */
package xyz.zaldazo.mix.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPreferences助手类
 */
public class PreferenceHelper {
    //key 名称
    public static final String USER_LTKID = "user_ltkid";
    public static final String USER_TOKEN = "user_token";
    public static final String USER_DEVID = "user_devid";
    public static final String USER_STK = "user_stk";
    public static final String USER_UID = "user_uid";  //用户uid
    public static final String USER_CT = "user_ct";
    public static final String USER_BIZ = "user_biz";
    public static final String USER_NICKNAME = "user_nickname";

    public static final String HIDE_DATA_NETWORK_HINT = "hide_data_network_hint";
    public static final String NIGHT_MODE = "night_mode";

    public static final String DANMU_SPEED = "danmu_speed";
    public static final String DANMU_TRANSPARENCY = "danmu_transparency";
    public static final String DANMU_SIZE = "danmu_size";
    public static final String DANMU_POSITION = "danmu_position";
    public static final String DANMU_VISIBILITY = "danmu_visibility";

    public static final String RATE_CODE = "rate_value";
    public static final String CDN_CODE = "cdn_code";

    public static final String USING_MEDIA_CODEC = "video_using_media_codec";

    public static final String FIRST_FULLSCREEN = "first_fullscreen";

    /**
     * Empty by default, so the app uses its own hosts. A base URL here (http://127.0.0.1:PORT/)
     * sends every API request to that server; "host:port" in DANMU_SERVER does the same for the
     * anonymous chat client.
     */
    public static final String API_SERVER = "api_server";
    public static final String DANMU_SERVER = "danmu_server";

    /**
     * Null until init runs; the class has no other way to set it.
     */
    private static SharedPreferences mSP;

    /**
     * Once is enough, for example at app start-up. Calling it again just points mSP at the same
     * default preferences for the new context.
     */
    public static void init(Context context) {
        mSP = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void putBoolean(String key, boolean value) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // getter called right after sees the new value.
        mSP.edit().putBoolean(key, value).apply();
    }

    /**
     * The null check lets reads work before init and return defaults; the put methods have no such
     * guard.
     */
    public static boolean getBoolean(String key, boolean defValue) {
        return mSP != null ? mSP.getBoolean(key, defValue) : defValue;
    }

    public static void putInt(String key, int value) {
        mSP.edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return mSP != null ? mSP.getInt(key, defValue) : defValue;
    }

    public static void putString(String key,String value) {
        mSP.edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return mSP != null ? mSP.getString(key, defValue) : defValue;
    }

}
