/*
 * Shows the about screen from an XML preference layout and opens the matching web page in a Custom
 * Tab when one of its link entries is tapped.
 */
package com.oh1.mappaper.about.settings;

import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;

import com.oh1.mappaper.R;

public class AboutFragment extends PreferenceFragment{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_about);
    }


    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // The key is compared with string resources and two literal library keys; a key matching
        // none opens nothing. Returning false lets the framework go on with its default handling
        // of the click.
        String key = preference.getKey();
        if(key.equals(getString(R.string.about_key_website_pref)))
            showWebPage(getString(R.string.about_website_url));
        if(key.equals(getString(R.string.about_key_g_plus_pref)))
            showWebPage(getString(R.string.about_plus_url));
        if(key.equals(getString(R.string.about_key_store_pref)))
            showWebPage(getString(R.string.about_store_url));
        if(key.equals(getString(R.string.about_key_privacy_pref)))
            showWebPage(getString(R.string.about_privacy_url));
        if(key.equals("libs_maps"))
            showWebPage("https://www.google.com/maps");
        if(key.equals("libs_ion"))
            showWebPage("https://github.com/koush/ion");
        return false;
    }
    public void showWebPage(String pageUrl){
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        // The tab's toolbar takes the app's primary color; getActivity() must be non-null here, so
        // the fragment has to be attached.
        builder.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(getActivity(), Uri.parse(pageUrl));
    }
}
