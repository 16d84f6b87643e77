/*
 * Builds the about screen twice through Robolectric, once before and once after
 * ThemeManager.setThemeName changes the stored theme name, and checks both the theme resource each
 * activity received and the color its rate divider paints. The day activity is built first, so its
 * values are read before the switch. The final assertNotEquals makes sure the two color resources
 * differ; if they resolved to the same value, the divider checks would pass without proving
 * anything.
 */
package com.bramemex.app.wowtu.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;

import com.bramemex.app.wowtu.R;
import com.bramemex.app.wowtu.activity.AboutAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.comment.ThemeManager;

/** A screen opened after the theme name turns to night is drawn with the night theme. */
@RunWith(RobolectricTestRunner.class)
public class NightThemeTest {

    @Test
    public void screenOpenedAfterNightSettingUsesNightTheme() {
        AboutAppActivity day = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        assertEquals(R.style.AppTheme_Day, (int) shadowOf(day).callGetThemeResId());
        assertEquals(day.getColor(R.color.day_divider), divider(day));

        ThemeManager.setThemeName("theme_night");
        AboutAppActivity night = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        assertEquals(R.style.AppTheme_Night, (int) shadowOf(night).callGetThemeResId());
        assertEquals(night.getColor(R.color.night_divider), divider(night));
        assertNotEquals(divider(day), divider(night));
    }

    private static int divider(AboutAppActivity activity) {
        // The divider's background must be a ColorDrawable. Any other drawable makes this cast
        // throw ClassCastException, and the test fails.
        return ((ColorDrawable) activity.findViewById(R.id.rate_divider).getBackground()).getColor();
    }
}
