/*
 * Signs the user out by writing null to each user key in PreferenceHelper.
 */
package xyz.zaldazo.mix.Utils;

import xyz.zaldazo.mix.helper.PreferenceHelper;

public class UserUtils {
    /**
     * Logs out: removes every stored user value.
     */
    public static void clearUserInfo() {
        // A user key that is not named in this array keeps its value after sign-out.
        for (String key : new String[]{PreferenceHelper.USER_TOKEN, PreferenceHelper.USER_UID,
                PreferenceHelper.USER_NICKNAME, PreferenceHelper.USER_LTKID, PreferenceHelper.USER_STK,
                PreferenceHelper.USER_BIZ, PreferenceHelper.USER_CT, PreferenceHelper.USER_DEVID}) {
            PreferenceHelper.putString(key, null);
        }
    }
}
