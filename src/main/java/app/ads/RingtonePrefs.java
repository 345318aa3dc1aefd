/*
 * Stores ringtone choices and a few int values in SharedPreferences through one shared instance.
 * The widget methods use the default preferences file, ignore a null context, and write with
 * apply, which does not wait for the disk write. saveSelectedRingtone stores a Ringtone as Gson
 * JSON. The int helpers use a named private file, and putInt writes with commit.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.eldaza.apps.data.Ringtone;

public final class RingtonePrefs {
  public static final RingtonePrefs instance = new RingtonePrefs();
  
  /**
   * Returns null when the context is null or the key has never been set.
   */
  public final String getPlayingWidgetRingtone(Context context) {
    if (context != null) {
      return androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).getString("prefPlayingWidgetRingtone", null);
    } 
    return null;
  }
  
  public final void setPlayingWidgetRingtone(String resId, Context context) {
    if (context != null) {
      SharedPreferences.Editor editor = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).edit();
      if (editor != null) {
        SharedPreferences.Editor editorWithValue = editor.putString("prefPlayingWidgetRingtone", resId);
        if (editorWithValue != null)
          editorWithValue.apply(); 
      } 
    } 
  }
  
  public final void saveSelectedRingtone(Ringtone ringtone, Context context) {
    // Unlike the widget setters, this does not check the context for null.
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    // Gson turns a null ringtone into the string "null", which is stored as is.
    String str = new com.google.gson.Gson().toJson(ringtone);
    sharedPreferences.edit().putString("selected_ringtone", str).apply();
  }
  
  public final void setWidgetRingtone(Uri uri, Context context) {
    if (context != null) {
      SharedPreferences.Editor editor = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).edit();
      if (editor != null) {
        // Stores the URI in its string form, under a different key than the playing-widget value.
        SharedPreferences.Editor editorWithValue = editor.putString("prefWidgetRingtone", uri.toString());
        if (editorWithValue != null)
          editorWithValue.apply(); 
      } 
    } 
  }

  private RingtonePrefs() {
  }

  public final SharedPreferences.Editor getEditor(Context context, String prefname) {
    return getPreferences(context, prefname).edit();
  }

  public final SharedPreferences getPreferences(Context context, String prefname) {
    // Each call looks up the file by name, so getInt and putInt with the same prefname share one
    // file.
    return context.getSharedPreferences(prefname, Context.MODE_PRIVATE);
  }

  public final int getInt(Context context, String key, int def, String prefname) {
    return getPreferences(context, prefname).getInt(key, def);
  }

  public final void putInt(Context context, String key, int value, String prefname) {
    // commit waits until the write finishes; its true or false result is discarded.
    getEditor(context, prefname).putInt(key, value).commit();
  }
}
