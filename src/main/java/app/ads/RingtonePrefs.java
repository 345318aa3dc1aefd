package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.eldaza.apps.data.Ringtone;

public final class RingtonePrefs {
  public static final RingtonePrefs instance;
  
  static {
    RingtonePrefs ringtonePrefs = new RingtonePrefs();
    instance = ringtonePrefs;
  }
  
  /**
   * A null context returns null, the same as an unset value.
   */
  public final String getPlayingWidgetRingtone(Context context) {
    if (context != null) {
      return androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).getString("prefPlayingWidgetRingtone", null);
    } 
    return null;
  }
  
  /**
   * A null context is a silent no-op. apply() writes in the background.
   */
  public final void setPlayingWidgetRingtone(String resId, Context context) {
    if (context != null) {
      SharedPreferences.Editor editor = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).edit();
      if (editor != null) {
        SharedPreferences.Editor editor1 = editor.putString("prefPlayingWidgetRingtone", resId);
        if (editor1 != null)
          editor1.apply(); 
      } 
    } 
  }
  
  /**
   * Unlike the other setters, context is not null-checked, and this writes to the default
   * preferences directly.
   */
  public final void saveSelectedRingtone(Ringtone ringtone, Context context) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    String str = new com.google.gson.Gson().toJson(ringtone);
    sharedPreferences.edit().putString("selected_ringtone", str).apply();
  }
  
  public final void setWidgetRingtone(Uri uri, Context context) {
    if (context != null) {
      SharedPreferences.Editor editor = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).edit();
      if (editor != null) {
        // uri is dereferenced, so a null uri throws when the context is non-null.
        SharedPreferences.Editor editor1 = editor.putString("prefWidgetRingtone", uri.toString());
        if (editor1 != null)
          editor1.apply(); 
      } 
    } 
  }

  private RingtonePrefs() {
  }

  /**
   * Each call returns a new editor. Its changes are lost unless commit or apply follows.
   */
  public final SharedPreferences.Editor getEditor(Context context, String prefname) {
    SharedPreferences.Editor editor = getPreferences(context, prefname).edit();
    return editor;
  }

  public final SharedPreferences getPreferences(Context context, String prefname) {
    // 0 is Context.MODE_PRIVATE
    SharedPreferences sharedPreferences = context.getSharedPreferences(prefname, 0);
    return sharedPreferences;
  }

  public final int getInt(Context context, String key, int def, String prefname) {
    return getPreferences(context, prefname).getInt(key, def);
  }

  /**
   * commit() writes synchronously, unlike the apply-based setters above.
   */
  public final void putInt(Context context, String key, int value, String prefname) {
    getEditor(context, prefname).putInt(key, value).commit();
  }
}
