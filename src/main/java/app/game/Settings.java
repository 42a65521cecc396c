/*
 * Keeps the game's lasting state in one private SharedPreferences file named "settings". Each
 * getter reads its key directly and returns a default when nothing is stored. Each setter commits
 * with apply(), which updates the in-memory preferences at once and writes to disk later, so a
 * value reads back straight away. getInstance lazily creates one shared instance, while load
 * always replaces it. Progress is a level number plus a bitmask of solved rows. Changing the level
 * also resets the mask in the same edit.
 */
package app.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * The game's persistent store: language, sound, region, progress, prompt counters and flags.
 * Nothing is cached here, so every instance reads and writes the same preferences.
 */
public class Settings {
    private static Settings instance = null;

    private final Context context;
    private final SharedPreferences prefs;

    private Settings(Context context) {
        // The application context is used both for the preferences and for package lookups, so the
        // instance never holds an Activity.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * A null context gives the existing instance, or null before any was made.
     */
    public static Settings getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new Settings(context);
        }
        return instance;
    }

    public static Settings load(Context context) {
        // Every instance reads the same preferences file, so an older instance keeps working and
        // sees the same values as the new one.
        instance = new Settings(context);
        return instance;
    }

    private void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private void put(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    private void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getLanguage() {
        // When no language has been stored, the device-derived code from AppUtils is returned.
        // Nothing is saved until setLanguage is called.
        return prefs.getString("language", AppUtils.getLanguageCode(context));
    }

    public void setLanguage(String language) {
        prefs.edit().putString("language", language).apply();
    }

    public boolean isSoundEnabled() {
        return prefs.getBoolean("sound", true);
    }

    public void setSoundEnabled(boolean enabled) {
        put("sound", enabled);
    }

    public int getEeaStatus() {
        // The status stays RESULT_UNKNOWN until a region lookup stores something else.
        return prefs.getInt("eea_status", EeaRegionTask.RESULT_UNKNOWN);
    }

    public void setEeaStatus(int status) {
        put("eea_status", status);
    }

    // Progress: the level to resume, and bit r of its mask for row r solved.
    public int getCurrentLevel() {
        return prefs.getInt("level", 0);
    }

    public int getUnlockedLevel() {
        // There is no separate key: the unlocked level is the same "level" value as the current
        // level.
        return getCurrentLevel();
    }

    public int getCurrentMask() {
        return prefs.getInt("mask", 0);
    }

    public void recordSolved(int row) {
        // Solving rows 0 and then 2 gives 0b001 | 0b100 = 0b101, which is 5. Rows 0 to 31 each get
        // their own bit. Java takes the shift count mod 32, so row 32 would set bit 0 again.
        put("mask", getCurrentMask() | (1 << row));
    }

    public void setUnlockedLevel(int level) {
        // The level and the cleared mask go in one edit, so no reader sees the new level together
        // with the old level's solved rows.
        prefs.edit().putInt("level", level).putInt("mask", 0).apply();
    }

    public String currentLevelKey() {
        // The key joins the language and the level with an underscore: language "EN" and level 4
        // give "EN_4".
        return String.format("%s_%d", getLanguage(), getCurrentLevel());
    }

    public int getMaxLevel() {
        return prefs.getInt("max_level", 0);
    }

    public void setMaxLevel(int maxLevel) {
        put("max_level", maxLevel);
    }

    public void setRated(boolean rated) {
        // This writes the "rated" key, which isFeedbackGiven reads back.
        put("rated", rated);
    }

    public boolean isFeedbackGiven() {
        return prefs.getBoolean("rated", false);
    }

    public void setRatePromptShown(boolean shown) {
        put("rate_prompt_shown", shown);
    }

    public boolean isAdFree() {
        return prefs.getBoolean("ad_free", false);
    }

    // True until the first launch is over.
    public boolean isFirstLaunch() {
        return prefs.getBoolean("first_launch", true);
    }

    public void markFirstLaunchDone() {
        put("first_launch", false);
    }

    public boolean isHintSeen() {
        return prefs.getBoolean("hint_seen", false);
    }

    public void markHintSeen() {
        put("hint_seen", true);
    }

    public String getUserId() {
        // The first call generates a random letter string and stores it. Every later call,
        // including through a new instance, returns that same id.
        if (!prefs.contains("user_id")) {
            prefs.edit().putString("user_id", AppUtils.randomLetters()).apply();
        }
        return prefs.getString("user_id", "");
    }

    public String getAppVersion() {
        try {
            // This is the versionName from the installed package. It is empty when the package
            // manager does not find the package.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // PromptPolicy's counters: marks are session counts (-1 until recorded), times in seconds.
    public int getSessionCount() {
        return prefs.getInt("session_count", 0);
    }

    public void setSessionCount(int count) {
        put("session_count", count);
    }

    public int getLastSessionMark() {
        // A mark of -1 means no session has been recorded yet. Times default to 0.
        return prefs.getInt("session_mark", -1);
    }

    public void setLastSessionMark(int mark) {
        put("session_mark", mark);
    }

    public long getLastSessionTime() {
        return prefs.getLong("session_time", 0);
    }

    public void setLastSessionTime(long time) {
        put("session_time", time);
    }

    public int getLastFailureMark() {
        return prefs.getInt("failure_mark", -1);
    }

    public void setLastFailureMark(int mark) {
        put("failure_mark", mark);
    }

    public long getLastFailureTime() {
        return prefs.getLong("failure_time", 0);
    }

    public void setLastFailureTime(long time) {
        put("failure_time", time);
    }

    public int getLastPromptMark() {
        return prefs.getInt("prompt_mark", -1);
    }

    public void setLastPromptMark(int mark) {
        put("prompt_mark", mark);
    }

    public long getLastPromptTime() {
        return prefs.getLong("prompt_time", 0);
    }

    public void setLastPromptTime(long time) {
        put("prompt_time", time);
    }
}
