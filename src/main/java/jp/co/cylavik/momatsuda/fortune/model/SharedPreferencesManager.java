/*
 * Typed getters and setters over the private "settings" preferences file, one key per property. A
 * key that was never written reads as 0, false, "" or "0".
 */
package jp.co.cylavik.momatsuda.fortune.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings on SharedPreferences ("spm"). The last context given is kept, so code
 * without one (ContentsInfoParams) can read the settings through current().
 */
public class SharedPreferencesManager {
    /**
     * Static and overwritten by every constructor, so current() works only after at least one
     * instance has been built.
     */
    private static Context appContext;
    private final SharedPreferences preferences;

    public SharedPreferencesManager(Context context) {
        // The application context is stored so the static field never holds an Activity.
        appContext = context.getApplicationContext();
        preferences = appContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static SharedPreferencesManager current() {
        // Each call makes a new instance, but all instances use the same file and so see the same
        // values.
        return new SharedPreferencesManager(appContext);
    }

    public int getActivationCount() { return preferences.getInt("activationCount", 0); }
    /**
     * apply writes to disk in the background, and reads in this process see the new value at once.
     */
    public void setActivationCount(int value) { preferences.edit().putInt("activationCount", value).apply(); }

    public boolean getActivationCountReviewd() { return preferences.getBoolean("activationCountReviewd", false); }
    public void setActivationCountReviewd(boolean value) { preferences.edit().putBoolean("activationCountReviewd", value).apply(); }

    /** yyyy-MM-dd 00:00:00 of the first launch. */
    public String getInstallDate() { return preferences.getString("installDate", ""); }
    public void setInstallDate(String value) { preferences.edit().putString("installDate", value).apply(); }

    /** The monthly membership's start, "" when not a member. */
    public String getContractDate() { return preferences.getString("contractDate", ""); }
    /**
     * Setting "" ends the membership, which BillingManager.checkSubscription does when it finds no
     * monthly subscription.
     */
    public void setContractDate(String value) { preferences.edit().putString("contractDate", value).apply(); }

    public int getOldReleasedItemcds() { return preferences.getInt("oldReleasedItemcds", 0); }
    public void setOldReleasedItemcds(int value) { preferences.edit().putInt("oldReleasedItemcds", value).apply(); }

    /**
     * Flags are strings and default to "0".
     */
    public String getShowAdFlag() { return preferences.getString("showAdFlag", "0"); }
    public void setShowAdFlag(String value) { preferences.edit().putString("showAdFlag", value).apply(); }

    public String getReleaseFlag() { return preferences.getString("releaseFlag", "0"); }
    public void setReleaseFlag(String value) { preferences.edit().putString("releaseFlag", value).apply(); }

    public String getShownMenuListCategory() { return preferences.getString("shownMenuListCategory", ""); }
    public void setShownMenuListCategory(String value) { preferences.edit().putString("shownMenuListCategory", value).apply(); }
}
