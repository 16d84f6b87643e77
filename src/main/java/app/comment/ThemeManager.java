/*
 * Stores the theme tag in preferences; reads fall back to "theme_day" when none has been saved.
 */
package app.comment;

import app.util.PrefUtils;

public abstract class ThemeManager {
    public static String getThemeName() {
        return PrefUtils.getStringOrDefault("theme_name", "theme_day");
    }

    public static void setThemeName(String tag) {
        PrefUtils.putString2("theme_name", tag);
    }
}
