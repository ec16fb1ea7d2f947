package com.oh1.mappaper.about.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.oh1.mappaper.Config;
import com.oh1.mappaper.R;

/**
 * Hosts the About or the Settings screen, picked by the menu item id that MainActivity passes
 * under PREF_SCREEN_SETTINGS.
 */
public class PrefsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int screen = getIntent().getIntExtra(Config.PREF_SCREEN_SETTINGS, R.id.action_about);
        // FrequencyDialog finds the settings screen by the tag "SET".
        if (screen == R.id.action_settings)
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment(), "SET").commit();
        else
            getFragmentManager().beginTransaction().replace(android.R.id.content, new AboutFragment()).commit();
    }
}
