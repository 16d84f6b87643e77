/*
 * Common screen setup plus small helpers for navigation, titles and messages. For a screen with a
 * layout, onCreate picks the day or night theme, builds activity_base, inflates the screen layout
 * into its content frame and installs the toolbar as the action bar. Helpers that look up toolbar
 * views therefore work only on such screens, while getRootLayout falls back to the content view
 * for the rest.
 */
package com.bramemex.app.wowtu.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramemex.app.wowtu.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;

import app.comment.ThemeManager;

/**
 * Base of both screen generations. A screen whose getLayoutId() is 0 sets its own content view
 * and gets no theme switch and no toolbar; any other screen is inflated into activity_base under
 * the toolbar.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and before any view is inflated, so it styles
        // the whole screen.
        if (getLayoutId() != 0) {
            setTheme(getThemeId(ThemeManager.getThemeName(), R.style.AppTheme_Day));
        }
        super.onCreate(savedInstanceState);
        if (getLayoutId() == 0) {
            return;
        }

        setContentView(R.layout.activity_base);
        // Attached to content_frame with attachToRoot true, so the screen's views sit under the
        // toolbar layout and findViewById finds them once this returns.
        getLayoutInflater().inflate(getLayoutId(), (ViewGroup) findViewById(R.id.content_frame), true);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (isHomeAsUpEnabled()) {
            // getSupportActionBar is non-null here because setSupportActionBar was just called.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is consumed only when up is enabled; otherwise it goes on to the default
        // handling.
        if (item.getItemId() == android.R.id.home && isHomeAsUpEnabled()) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public int getLayoutId() {
        return 0;
    }

    public int getThemeId(String theme, int defaultThemeId) {
        // Example: "theme_night" gives AppTheme_Night; any other name, or null, gives the default
        // passed in, which onCreate sets to AppTheme_Day.
        return "theme_night".equals(theme) ? R.style.AppTheme_Night : defaultThemeId;
    }

    public boolean isHomeAsUpEnabled() {
        return false;
    }

    /**
     * Only a flag: screens that turn it off are the ones with their own back handling.
     */
    public boolean isSwipeBackEnabled() {
        return true;
    }

    public Bundle getBundle() {
        return getIntent().getExtras();
    }

    public void openActivity(Class<?> c) {
        startActivity(new Intent(this, c));
    }

    public void openActivity(Class<?> c, Bundle extras) {
        Intent intent = new Intent(this, c);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    public void showMessage(int resId) {
        showMessage(getString(resId));
    }

    public void showMessage(String msg) {
        // getRootLayout decides which view the Snackbar attaches to.
        Snackbar.make(getRootLayout(), msg, Snackbar.LENGTH_SHORT).show();
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToastRes(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * The base layout's root, or the content view of a screen that sets its own.
     */
    public View getRootLayout() {
        View root = findViewById(R.id.root);
        return root != null ? root : findViewById(android.R.id.content);
    }

    public void setTitleText(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public void setTitleRes(int resId) {
        // A zero id is skipped, as is a screen without an action bar.
        if (resId != 0 && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(resId);
        }
    }

    public View getProgressBar() {
        return findViewById(R.id.toolbar_progress);
    }

    public void setToolbarScrollEnabled(boolean enabled) {
        View toolbar = findViewById(R.id.toolbar);
        // The toolbar's parent must be an AppBarLayout for this cast, so this must be called only
        // on screens built from activity_base.
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // Scroll plus enter-always lets the toolbar scroll away with the content and come back on
        // any upward scroll; 0 pins it in place.
        params.setScrollFlags(enabled ? AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS : 0);
        // Setting the params again makes the new flags take effect.
        toolbar.setLayoutParams(params);
    }

    protected void onPageLoadStarted() {
    }

    protected void onPageLoadFinished() {
    }
}
