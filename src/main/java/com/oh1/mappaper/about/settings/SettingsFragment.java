/*
 * Builds the settings screen and wires its preferences to the shared TinyDB store: update
 * frequency under "UPdfreq", static wallpaper target under "swlt", plus a scroll checkbox and an
 * auto-update switch. Frequency is picked in an AlertDialog whose layout hosts FrequencyDialog,
 * which calls back into setNewFrequency; the wallpaper target cycles to the next option on each
 * tap. Both stored values are list positions, shown as summaries by indexing the matching string
 * array.
 */
package com.oh1.mappaper.about.settings;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.v7.app.AlertDialog;

import com.oh1.mappaper.BuildConfig;
import com.oh1.mappaper.Config;
import com.oh1.mappaper.R;
import com.oh1.mappaper.Tools.TinyDB;
import com.oh1.mappaper.mapview.MapFragment;

public class SettingsFragment extends PreferenceFragment {
    Preference updateFrequency;
    TinyDB tinyDB;
    String[] frequencies;
    /**
     * Assigned only when the frequency preference is tapped; setNewFrequency dismisses it, so that
     * method needs a prior tap.
     */
    private AlertDialog frequenciesDialog;
    /**
     * Stays 0 when the saved "swlt" value matches no position in the types array.
     */
    int staticWallTypePos;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_settings);
        tinyDB = TinyDB.getInstance(getActivity());
        updateFrequency = findPreference(getString(R.string.settings_key_freq));
        configureFreqPref();
        CheckBoxPreference scrollPref = (CheckBoxPreference)findPreference(getString(R.string.settings_key_scroll));
        scrollPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                // Sets the static MapFragment.configChanged flag; returning true still lets the
                // checkbox save the new value.
                MapFragment.configChanged = true;
                return true;
            }
        });
        SwitchPreference autoupdatePref = (SwitchPreference)findPreference(getString(R.string.settings_key_autoupdate));
        autoupdatePref.setOnPreferenceChangeListener(autoUpdateListener);
        // The free flavor drops the auto-update switch from the static category, after its
        // listener was already attached.
        if("free".equals(BuildConfig.FLAVOR)){
            PreferenceCategory preferenceCategory = (PreferenceCategory)findPreference(getString(R.string.settings_key_static_cat));
            preferenceCategory.removePreference(autoupdatePref);
        }
        configureStaticWallTypePref();
    }
    private void configureFreqPref(){
        frequencies = getResources().getStringArray(R.array.update_freq);
        int savedPos = tinyDB.getInt("UPdfreq", Config.UPDATE_FREQ_1H);
        updateFrequency.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(R.layout.frequency_dialog);
                builder.setCancelable(true);
                builder.setNegativeButton(R.string.cancel, null);
                // Dismissal by cancel, back or setNewFrequency removes the FrequencyDialog
                // fragment found under "frequencyDialog" from the fragment manager.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        FrequencyDialog frequencyDialog = (FrequencyDialog)getFragmentManager().findFragmentByTag("frequencyDialog");
                        getFragmentManager().beginTransaction().remove(frequencyDialog).commit();
                    }
                });
                frequenciesDialog = builder.create();
                frequenciesDialog.show();
                return false;
            }
        });
        // The summary is set only when the saved position lies within the label array; otherwise
        // it stays as the XML defines it.
        for(int x=0; x< frequencies.length; x++){
            if(x==savedPos) updateFrequency.setSummary(frequencies[x]);
        }
    }
    private void configureStaticWallTypePref(){
        final String[] availableTypes = getResources().getStringArray(R.array.static_wall_types);
        int savedPos = tinyDB.getInt("swlt", Config.STATIC_WALL_TYPE_BOTH);
        Preference staticWallType = findPreference(getString(R.string.settings_key_static_type));
        // Below API 24 the wallpaper setter cannot target home and lock screen separately, so this
        // choice is hidden; the loop and listener below still run on the removed preference.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            PreferenceCategory preferenceCategory = (PreferenceCategory)findPreference(getString(R.string.settings_key_static_cat));
            preferenceCategory.removePreference(staticWallType);
        }
        for(int x=0; x< availableTypes.length; x++){
            if(x==savedPos){
                staticWallType.setSummary(availableTypes[x]);
                staticWallTypePos=x;
            }
        }
        staticWallType.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Each tap advances one position and wraps: with three types, position 2 becomes
                // 3, equals the length and resets to 0. WallpaperTools reads the stored position
                // as a Config STATIC_WALL_TYPE constant, so the array order must match those
                // constants.
                staticWallTypePos++;
                if(staticWallTypePos== availableTypes.length) staticWallTypePos=0;
                tinyDB.putInt("swlt", staticWallTypePos);
                preference.setSummary(availableTypes[staticWallTypePos]);
                return false;
            }
        });

    }
    Preference.OnPreferenceChangeListener autoUpdateListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object o) {
            // Only switching on shows the warning; returning true accepts the change in both
            // directions.
            boolean value = (boolean)o;
            if(value){
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                mBuilder.setCancelable(true);
                mBuilder.setTitle(R.string.attention);
                mBuilder.setMessage(R.string.autoupdate_warn);
                mBuilder.setPositiveButton(R.string.ok, null);
                AlertDialog alertDialog= mBuilder.create();
                alertDialog.show();
            }
            return true;
        }
    };


    protected void setNewFrequency(int newFreqPos){
        // Dismissing first fires the dismiss listener that removes the FrequencyDialog fragment;
        // newFreqPos must be a valid index into frequencies.
        frequenciesDialog.dismiss();
        updateFrequency.setSummary(frequencies[newFreqPos]);
        tinyDB.putInt("UPdfreq", newFreqPos);
    }
}
