/*
 * Keeps one string, the click action, in the private preferences file so it outlives the process;
 * reading gives an empty string when nothing is stored or after clearing.
 */
package com.jalrazo.gerrix.spika;

import android.content.Context;
import android.content.SharedPreferences;

public class ClickActionStore {

    public static String getClickAction(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "MyPrefsFile", Context.MODE_PRIVATE);
        return prefs.getString("click_action", "");
    }

    public static void setClickAction(String string, Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                "MyPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("click_action",string);
        // commit writes to disk synchronously and blocks the caller, whereas clearing below uses
        // apply, which returns at once and writes in the background.
        editor.commit();
    }

    public static void clearClickAction(Context context){
        SharedPreferences settings = context.getSharedPreferences(
                "MyPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("click_action");
        editor.apply();
    }


}
