/*
 * Lists the update-frequency choices from an XML preference layout and, on a tap, hands the chosen
 * Config frequency constant to the SettingsFragment registered under the tag "SET", which saves it
 * and closes the dialog hosting this list.
 */
package com.oh1.mappaper.about.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.oh1.mappaper.Config;
import com.oh1.mappaper.R;

public class FrequencyDialog extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_update_freq);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Keys matching no entry fall back to UPDATE_FREQ_1H. setNewFrequency uses the value as an
        // index into the R.array.update_freq labels, so each constant must equal its label's
        // position there.
        int pick = Config.UPDATE_FREQ_1H;
        String key = preference.getKey();
        if(key.equals(getString(R.string.key_freq_8h))) pick = Config.UPDATE_FREQ_8H;
        if(key.equals(getString(R.string.key_freq_4h))) pick = Config.UPDATE_FREQ_4H;
        if(key.equals(getString(R.string.key_freq_1h))) pick = Config.UPDATE_FREQ_1H;
        if(key.equals(getString(R.string.key_freq_30m))) pick = Config.UPDATE_FREQ_30M;
        if(key.equals(getString(R.string.key_freq_melt))) pick = Config.UPDATE_FREQ_MELT;
        // Assumes a SettingsFragment is attached under "SET" and that its frequency dialog has
        // already been created.
        SettingsFragment settingsFragment = (SettingsFragment)getFragmentManager().findFragmentByTag("SET");
        settingsFragment.setNewFrequency(pick);
        return false;
    }
}
