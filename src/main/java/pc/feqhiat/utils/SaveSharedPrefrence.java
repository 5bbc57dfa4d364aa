/*
 * Stores and reads a user id and a status string as preferences, and can wipe them all. Each
 * method takes a Context and reopens the preference file itself, so the instance needs no setup
 * and methods can be called in any order.
 */
package pc.feqhiat.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every key lives in the single "MyPref" file, opened with Context.MODE_PRIVATE.
 */
public class SaveSharedPrefrence {

    public static final String PREFS_NAME = "MyPref";
    public static final String KEY_USER_ID = "key_user_id";
    public static final String KEY_LAST_DATE = "key_last_date";
    public static final String KEY_CHANGELANG_NAME = "key_changelang_name";
    public static final String KEY_STATUS = "key_status";
    SharedPreferences sharedPreferences;
    Context context;
    boolean isSuccess;

    public void saveUserID(Context context, String user_id) {
        // The field is overwritten on every call, so whatever was opened last is what it holds.
        sharedPreferences = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        // get a shared Preferences editor
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_USER_ID, user_id);
        // commit writes to storage before returning, so a read right after this sees the new
        // value.
        editor.commit();
    }

    public void saveStatus(Context context, String status) {
        sharedPreferences = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        // get a shared Preferences editor
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_STATUS, status);
        // Same write path as saveUserID but under KEY_STATUS, so the two values never overwrite
        // each other.
        editor.commit();
    }

    public String getStatus(Context context) {
        String status;
        sharedPreferences = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        // Returns "" when no status was ever saved or after DeletePrefrence, so callers check for
        // empty rather than null.
        status = sharedPreferences.getString(
                KEY_STATUS, "");
        return status;
    }

    public String getUserID(Context context) {
        String user_id;
        sharedPreferences = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        // An absent id also comes back as "".
        user_id = sharedPreferences.getString(
                KEY_USER_ID, "");
        return user_id;
    }


    public void DeletePrefrence(Context context) {
        sharedPreferences = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // clear removes every key in the file, both user id and status.
        editor.clear();
        editor.commit();
    }


}
