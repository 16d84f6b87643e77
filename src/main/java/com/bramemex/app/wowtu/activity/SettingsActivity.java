/*
 * Runs the settings screen: the activity hosts a preference fragment and, on finish, returns
 * RESULT_OK only if the mzt switch ended in a different state than when the screen opened. The
 * fragment loads the preference layout and wires each entry: a random summary for the mzt switch,
 * a version entry whose quick taps open SurpriseActivity, an account entry that opens a login or
 * logout dialog, and a summary for the GIF autoplay list. A local broadcast receiver is registered
 * in onActivityCreated and removed in onDestroy, and it keeps the account summary in line with
 * login and logout.
 */
package com.bramemex.app.wowtu.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.bramemex.app.wowtu.R;

import java.util.Random;

import com.bramemex.app.wowtu.base.BaseActivity;
import app.comment.AccountManager;
import app.util.CommonUtils;
import app.util.PrefUtils;

public class SettingsActivity extends BaseActivity {
    private boolean initialMztEnabled = false;

    @Override
    public int getThemeId(String theme, int defaultThemeId) {
        if ("theme_night".equals(theme)) {
            return R.style.SettingsActivityNightTheme;
        } else {
            return R.style.SettingsActivityDayTheme;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    public void finish() {
        // The comparison is net, so turning the switch off and on again before leaving returns no
        // result.
        if (this.initialMztEnabled != PrefUtils.isMztEnabled()) {
            setResult(Activity.RESULT_OK);
        }

        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Captured before the fragment is attached, so it is the baseline that any later change is
        // measured against.
        this.initialMztEnabled = PrefUtils.isMztEnabled();

        SettingsFragment settingsFragment = new SettingsFragment();

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, settingsFragment)
                .commit();
    }

    public static class SettingsFragment extends androidx.preference.PreferenceFragmentCompat {
        /**
         * Counts recent taps on the version entry; each tap is taken back 800 ms later, so only
         * quick taps add up.
         */
        private int easterEggCount = 0;

        /**
         * Shows the nickname when logged in and a not-logged-in text otherwise; it runs at setup
         * and on every auth broadcast.
         */
        private void updateAccountSummary() {
            String accountSummary = AccountManager.isLoggedIn() ?
                    getString(R.string.str_logged_in_as, AccountManager.getNickname()) :
                    getString(R.string.str_not_logged_in);
            findPreference(getString(R.string.settings_key_news_account)).setSummary(accountSummary);
        }

        /**
         * Both actions lead to the same summary refresh.
         */
        private final BroadcastReceiver authReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "action_user_logged_in":
                    case "action_user_logged_out":
                        updateAccountSummary();
                        break;
                }
            }
        };

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // load settings
            setPreferencesFromResource(R.xml.setting_preferences, rootKey);

            // mzt summary
            final String[] summaries = getResources().getStringArray(R.array.settings_mzt_summary);
            final SwitchPreferenceCompat enableMzt = (SwitchPreferenceCompat) findPreference(getString(R.string.settings_key_enable_mzt));
            // The stored index picks the text shown while the switch is on, so it must be a valid
            // position in the summaries array.
            enableMzt.setSummaryOn(summaries[PrefUtils.getInt2("settings_mzt_last_summary_index")]);
            enableMzt.setSummaryOff("");
            enableMzt.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Each click draws a new index in [0, summaries.length) and stores it, so the
                    // same text shows until the next click, even after the screen is reopened.
                    int index = new Random().nextInt(summaries.length);
                    PrefUtils.putInt2("settings_mzt_last_summary_index", index);
                    enableMzt.setSummaryOn(summaries[index]);
                    return false; // Indicates that the click was not handled.
                }
            });

            // version name
            final String versionName = CommonUtils.versionName(getActivity()) + " [" + CommonUtils.versionCode(getActivity()) + "]";
            // The summary reads as the version name followed by the version code in brackets.
            findPreference(getString(R.string.settings_key_version_info)).setSummary(versionName);
            findPreference(getString(R.string.settings_key_version_info)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Example: three taps within 800 ms raise the count to 3, and a fourth tap
                    // before any decrement runs opens SurpriseActivity and resets the count to 0;
                    // slower taps are undone by their delayed decrements and never reach 3.
                    if (easterEggCount >= 3) {
                        easterEggCount = 0;
                        startActivity(new Intent(getActivity(), SurpriseActivity.class));
                    } else {
                        easterEggCount++;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Keeps the count from going below zero, because a reset to 0 can
                                // happen before earlier decrements run.
                                if (easterEggCount > 0) {
                                    easterEggCount--;
                                }
                            }
                        }, 800);
                    }

                    return false;
                }
            });

            findPreference(getString(R.string.settings_key_news_account)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Neither dialog updates the summary here; the change arrives later through
                    // the auth broadcast receiver.
                    if (AccountManager.isLoggedIn()) {
                        AccountManager.showLogoutDialog(getActivity());
                    } else {
                        AccountManager.showWechatLoginDialog(getActivity());
                    }

                    return false;
                }
            });

            updateAccountSummary();

            ListPreference autoPlayGif = (ListPreference) findPreference(getString(R.string.settings_key_auto_play_gif));
            // The summary is the label of the entry whose value is currently stored.
            autoPlayGif.setSummary(autoPlayGif.getEntries()[autoPlayGif.findIndexOfValue(autoPlayGif.getValue())]);
            autoPlayGif.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    ListPreference listPref = (ListPreference) preference;
                    // newValue is the entry value about to be saved; returning true lets it be
                    // saved.
                    listPref.setSummary(listPref.getEntries()[listPref.findIndexOfValue((String) newValue)]);
                    return true;
                }
            });
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            IntentFilter filter = new IntentFilter();
            filter.addAction("action_user_logged_in");
            filter.addAction("action_user_logged_out");
            // Registered here and unregistered in onDestroy, so the receiver lives as long as the
            // fragment.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(authReceiver, filter);
        }

        @Override
        public void onDestroy() {
            if (authReceiver != null) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(authReceiver);
            }

            super.onDestroy();
        }
    }
}
