/*
 * Shows a fixed layout under its own theme, whatever theme is requested, with an up button, and
 * adds no behavior beyond the base activity's setup.
 */
package com.bramemex.app.wowtu.activity;

import android.os.Bundle;

import com.bramemex.app.wowtu.R;

import com.bramemex.app.wowtu.base.BaseActivity;

public class SurpriseActivity extends BaseActivity {
    @Override
    public int getThemeId(String theme, int defaultThemeId) {
        return R.style.SurpriseActivityTheme;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_surprise;
    }

    @Override
    public boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
