package com.oh1.mappaper.about.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.oh1.mappaper.R;

public class FrequencyDialog extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_update_freq);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Unmatched keys fall back to 2, the same default as "UPdfreq".
        int pick = 2;
        String key = preference.getKey();
        // These positions index R.array.update_freq in SettingsFragment, so they must follow that
        // array's order.
        if(key.equals(getString(R.string.key_freq_8h))) pick = 0;
        if(key.equals(getString(R.string.key_freq_4h))) pick = 1;
        if(key.equals(getString(R.string.key_freq_1h))) pick = 2;
        if(key.equals(getString(R.string.key_freq_30m))) pick = 3;
        if(key.equals(getString(R.string.key_freq_melt))) pick = 4;
        // Requires a SettingsFragment tagged "SET" in this fragment manager; otherwise this is
        // null and the next call throws.
        SettingsFragment settingsFragment = (SettingsFragment)getFragmentManager().findFragmentByTag("SET");
        settingsFragment.setNewFrequency(pick);
        return false;
    }
}
