package mt.cydalin.baselibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings, all in one SharedPreferences file.
 */
public class SaveUtils {

    private static final String FILE_NAME = "save_utils";
    private static final String USER_WEB_LOGIN_CODE = "user_web_login_code";
    private static final String WUTS_FILE_PATH = "wuts_file_path";
    private static final String ADD_PHONE_TO_WHATSAPP_TIME = "add_phone_to_whatsapp_time_";
    private static final String USER_WEB_LOGIN_CHECK_START_TIME = "user_web_login_check_start_time";
    private static final String USER_WEB_LOGIN_CHECK_WAITING_TIME = "user_web_login_check_waiting_time";
    private static final String USER_WEB_LOGIN_FINISH = "user_web_login_finish";
    private static final String HAD_SHOW_LOGIN_DIALOG = "had_show_login_dialog";

    private static SharedPreferences preferences() {
        return UIUtils.INSTANCE.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getUserWebLoginCode() {
        return preferences().getString(USER_WEB_LOGIN_CODE, null);
    }

    /** Path of the newest WhatsApp backup found, or null before any search. */
    public static String getWutsFilePath() {
        return preferences().getString(WUTS_FILE_PATH, null);
    }

    public static void saveWutsFilePath(String path) {
        preferences().edit().putString(WUTS_FILE_PATH, path).apply();
    }

    public static void saveAddPhoneToWhatsAppTime(String phone, long time) {
        preferences().edit().putLong(ADD_PHONE_TO_WHATSAPP_TIME + phone, time).apply();
    }

    public static long getUserWebLogiCheckStartTime() {
        return preferences().getLong(USER_WEB_LOGIN_CHECK_START_TIME, -1);
    }

    public static void saveUserWebLogiCheckStartTime(long time) {
        preferences().edit().putLong(USER_WEB_LOGIN_CHECK_START_TIME, time).apply();
    }

    public static long getUserWebLoginCheckWaitingTime() {
        return preferences().getLong(USER_WEB_LOGIN_CHECK_WAITING_TIME, 0);
    }

    public static void saveUserWebLoginCheckWaitingTime(long time) {
        preferences().edit().putLong(USER_WEB_LOGIN_CHECK_WAITING_TIME, time).apply();
    }

    public static boolean isUserWebLoginFinish() {
        return preferences().getBoolean(USER_WEB_LOGIN_FINISH, false);
    }

    public static void saveUserWebLoginFinish(boolean finish) {
        preferences().edit().putBoolean(USER_WEB_LOGIN_FINISH, finish).apply();
    }

    public static void saveHadShowLoginDialog(boolean hadShow) {
        preferences().edit().putBoolean(HAD_SHOW_LOGIN_DIALOG, hadShow).apply();
    }
}
