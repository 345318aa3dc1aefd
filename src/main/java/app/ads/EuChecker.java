/*
 * Guesses whether the user is in Europe. On API 23 and above it checks only the default time zone
 * ID. Below that it checks the SIM country, then the network country, then the time zone, and
 * returns on the first match. Any exception is printed, reported to Crashlytics, and yields false.
 */
package app.ads;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.TimeZone;

import kotlin.text.StringsKt;

public final class EuChecker {
  private static final String TAG = "EU checker";
  
  public static final EuChecker instance = new EuChecker();
  
  /**
   * Only the constant names are used, as two-letter codes compared without case; to cover another
   * country, add a constant named after its code.
   */
  private enum EuCountry {
    AT, BE, BG, HR, CY, CZ, DK, EE, FI, FR, DE, GR, HU, IE, IT, LV, LT, LU, MT, NL, PL, PT, RO, SK, SI, ES, SE, GB, GF, PF, TF, EL, UK, ME, IS, AL, RS, TR, MK
  }
  
  private EuChecker() {
  }
  
  /**
   * Scans every constant and returns on the first whose name equals the country, ignoring case.
   * Otherwise it returns false.
   */
  public final boolean isEuCountry(String country) {
    // A null country matches no name, so it returns false.
    EuCountry[] euCountries = EuCountry.values();
    for (EuCountry euCountry : euCountries) {
      if (StringsKt.equals(country, euCountry.name(), true))
        return true; 
    }  
    return false;
  }
  
  public final boolean isEuUser(Context context) {
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        TimeZone timeZone = TimeZone.getDefault();
        String zoneId;
        if (timeZone != null) {
          zoneId = timeZone.getID();
        } else {
          zoneId = null;
        } 
        if (zoneId != null) {
          zoneId = zoneId.toLowerCase();
        } 
        // A null ID counts as length 0. IDs shorter than 10 characters, such as "utc" (3), are
        // logged as unknown and lead to false. "europe/paris" (12) starts with "euro" and returns
        // true.
        if ((zoneId != null ? zoneId.length() : 0) < 10) {
          Log.e(TAG, "Unknown zone: " + zoneId);
        } else if (StringsKt.startsWith(zoneId, "euro", false)) {
          Log.d(TAG, "Is EU user: " + zoneId);
          return true;
        } 
      } else {
        // A null context or a missing telephony service leaves the SIM and network countries
        // empty, which makes both checks fail.
        TelephonyManager telephonyManager = (TelephonyManager) (context != null ? context.getSystemService(Context.TELEPHONY_SERVICE) : null);
        String simCountryIso;
        if (telephonyManager != null) {
          simCountryIso = telephonyManager.getSimCountryIso();
        } else {
          simCountryIso = null;
        } 
        if (simCountryIso == null)
          simCountryIso = ""; 
        // For example, "fr" has length 2 and matches FR ignoring case; an empty or longer string
        // is rejected before the scan.
        if (simCountryIso.length() == 2 && isEuCountry(simCountryIso)) {
          Log.d(TAG, "Is EU user SIM: " + simCountryIso);
          return true;
        } 
        // The network country is skipped for CDMA phones and phones without a radio
        if (!(telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA)
            && !(telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)) {
          String networkCountryIso = null;
          if (telephonyManager != null)
            networkCountryIso = telephonyManager.getNetworkCountryIso();
          if (networkCountryIso == null)
            networkCountryIso = ""; 
          if (networkCountryIso.length() == 2 && isEuCountry(networkCountryIso)) {
            Log.d(TAG, "Is EU user network: " + networkCountryIso);
            return true;
          } 
        } 
        // Same time-zone check as the API 23 branch, used as the last fallback when neither
        // country code matched.
        TimeZone timeZone = TimeZone.getDefault();
        String zoneId = null;
        if (timeZone != null) {
          zoneId = timeZone.getID();
        }
        if (zoneId != null) {
          zoneId = zoneId.toLowerCase();
        } 
        if ((zoneId != null ? zoneId.length() : 0) < 10) {
          Log.e(TAG, "Unknown zone: " + zoneId);
        } else if (StringsKt.startsWith(zoneId, "euro", false)) {
          Log.d(TAG, "Is EU user: " + zoneId);
          return true;
        } 
      } 
    } catch (Exception exception) {
      exception.printStackTrace();
      FirebaseCrashlytics.getInstance().recordException(exception);
    } 
    return false;
  }
}
