package com.bramemex.app.wowtu.base;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bramemex.app.wowtu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.comment.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class NewScreen extends BaseActivity {
        int themeId;

        @Override
        public int getLayoutId() {
            return R.layout.activity_base;
        }

        @Override
        public int getThemeId(String theme, int defaultThemeId) {
            return themeId = super.getThemeId(theme, defaultThemeId);
        }

        @Override
        public boolean isHomeAsUpEnabled() {
            return true;
        }
    }

    public static class OldScreen extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new TextView(this));
        }
    }

    @Test
    public void newScreensGetBaseLayoutAndThemeOldScreensNone() {
        ThemeManager.setThemeName("theme_night");
        NewScreen screen = Robolectric.buildActivity(NewScreen.class,
                new Intent().putExtra("id", "7")).setup().get();
        assertEquals(R.style.AppTheme_Night, screen.themeId);
        // the screen's own layout sits in the content frame, under the toolbar
        View frame = screen.findViewById(R.id.content_frame);
        assertNotNull(screen.getRootLayout());
        assertTrue(((android.view.ViewGroup) frame).getChildCount() == 1);
        assertSame(screen.findViewById(R.id.toolbar), screen.findViewById(R.id.app_bar).findViewById(R.id.toolbar));
        screen.setTitleText("T");
        assertEquals("T", screen.getSupportActionBar().getTitle());
        screen.setTitleRes(0);
        assertEquals("T", screen.getSupportActionBar().getTitle());
        assertEquals(View.GONE, screen.getProgressBar().getVisibility());
        screen.setToolbarScrollEnabled(true);
        assertEquals("7", screen.getBundle().getString("id"));
        screen.showMessage(R.string.str_copy_to_clipboard);

        ThemeManager.setThemeName("theme_day");
        OldScreen old = Robolectric.buildActivity(OldScreen.class).setup().get();
        assertNull(old.findViewById(R.id.root));
        assertNull(old.getBundle());
        old.showMessage("m");
    }
}
