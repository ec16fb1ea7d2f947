/*
 * Preference list inside the wallpaper dialog, with a static row and a live-wallpaper row. When
 * created it disables both rows if a fragment tagged ERR is present, and on Android N and later
 * shows the saved static target as the summary. The live row reads force_refresh when the map live
 * wallpaper is already active and set_live_wallpaper otherwise. A click on a row passes its key to
 * MainActivity.setWall.
 */
package com.oh1.mappaper;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.oh1.mappaper.Tools.TinyDB;
import com.oh1.mappaper.mapview.ErrorFragment;

public class SetWallpaperDialog extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preference_wallpaper_choose);

        // Casts the host to MainActivity, so this fragment works only inside that activity.
        boolean lwpActive = ((MainActivity)getActivity()).isLwpActive();

        ErrorFragment errorFragment = (ErrorFragment)getFragmentManager().findFragmentByTag("ERR");
        Preference staticWall = findPreference(getString(R.string.key_static_wall_row));
        staticWall.setEnabled(errorFragment == null);
        // The summary shows the saved static target (desktop, lock screen or both) only from
        // Android N, where a separate lock-screen wallpaper can be set.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            String[] types = getResources().getStringArray(R.array.static_wall_types);
            int selectedType = TinyDB.getInstance(getActivity()).getInt(Config.STATIC_WALL_TYPE, Config.STATIC_WALL_TYPE_BOTH);
            staticWall.setSummary(types[selectedType]);
        }

        Preference liveWall = findPreference(getString(R.string.key_live_wall_row));
        liveWall.setTitle(getString(lwpActive?R.string.force_refresh:R.string.set_live_wallpaper));
        liveWall.setEnabled(errorFragment == null);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String itemKey = preference.getKey();
        ((MainActivity)getActivity()).setWall(itemKey);
        // Returning false lets the default preference click handling run after setWall.
        return false;
    }
}
