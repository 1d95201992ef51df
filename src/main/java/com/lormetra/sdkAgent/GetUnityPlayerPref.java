/*
 * Reads and writes typed values in a private SharedPreferences file named after the given name
 * plus ".v2.playerprefs"; for example, name "game" opens "game.v2.playerprefs". The getters return
 * 0, 0.0f or an empty string for absent keys. A key stored under a different type still throws
 * ClassCastException.
 */
package com.lormetra.sdkAgent;

import android.content.Context;
import android.content.SharedPreferences;

public class GetUnityPlayerPref {

    public SharedPreferences sharedPreference;

    public GetUnityPlayerPref(Context context, String name) {

        sharedPreference = context.getSharedPreferences(name+".v2.playerprefs", Context.MODE_PRIVATE);
    }

    public float getFloat(String key)
    {
        if (sharedPreference.contains(key))
        {
            return sharedPreference.getFloat(key, 0.0f);
        }
        else
            return 0.0f;
    }
    public int getInt(String key)
    {
        if (sharedPreference.contains(key))
        {
            return sharedPreference.getInt(key, 0);
        }
        else
            return 0;
    }

    public String getString(String key)
    {
        if (sharedPreference.contains(key))
        {
            return sharedPreference.getString(key, "");
        }
        else
            return "";
    }

    public void setFloat(String key, float value) {

        // apply() updates memory at once and writes to disk in the background, and it reports no
        // failure.
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public void setInt(String key, int value) {

        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putInt(key, value);
        editor.apply();
    }
    public void setString(String key, String value) {

        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
