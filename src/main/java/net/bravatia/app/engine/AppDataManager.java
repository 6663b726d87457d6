/*
 * Wraps one private SharedPreferences file named LocalStorage for string key-value storage, looked
 * up again from the held context on each call. Writes use commit, so they finish synchronously and
 * report success as a boolean.
 */
package net.bravatia.app.engine;

import android.content.Context;
import android.content.SharedPreferences;

public class AppDataManager {
    private final  String StorageName = "LocalStorage";
    public Context context;
    public AppDataManager(Context context) {
        this.context = context;
    }

    public boolean setData (String key, String value) {
        SharedPreferences.Editor editor = getDataEditor(StorageName);
        editor.putString(key, value);
        return editor.commit();
    }

    public String getData (String key) {
        SharedPreferences manager = getDataManager(StorageName);
        // Returns null for a key that was never stored; checkFCMToken uses that null user_id to
        // choose the guest path.
        return manager.getString(key, null);
    }

    public String getData (String key, String defValue) {
        SharedPreferences manager = getDataManager(StorageName);
        return manager.getString(key, defValue);
    }

    public SharedPreferences.Editor getDataEditor (String storageName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(storageName, Context.MODE_PRIVATE);
        return sharedPreferences.edit();
    }

    public SharedPreferences getDataManager (String storageName) {
        return context.getSharedPreferences(storageName, Context.MODE_PRIVATE);
    }

    /**
     * Removes every key in the file, including user_id and fcm_token.
     */
    public boolean clearData () {
        SharedPreferences.Editor editor = getDataEditor(StorageName);
        editor.clear();
        return editor.commit();
    }

    public boolean saveToken(String token) {
        return setData("Token", token);
    }
}
