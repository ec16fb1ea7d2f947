/*
 * Final onboarding screen. Creating its view stores an onboarding-done flag in TinyDB, then it
 * offers two buttons: set the live wallpaper now or skip. Both buttons end by calling
 * proceedLaunching(true) on the hosting MainActivity.
 */
package com.oh1.mappaper.onboarding;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.oh1.mappaper.MainActivity;
import com.oh1.mappaper.R;
import com.oh1.mappaper.Tools.TinyDB;

public class WallpaperSetFragment extends Fragment {


    public static WallpaperSetFragment newInstance() {
        return new WallpaperSetFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = View.inflate(getActivity(), R.layout.wallpaper_set_fragment, null);

        // Written when the view is created, not on a button press, so code that reads "onbd" sees
        // true even if the user leaves this screen without choosing.
        TinyDB.getInstance(getActivity()).putBoolean("onbd", true);

        Button wallpaperSetButton = root.findViewById(R.id.button_set_wallpaper);
        // setAsLiveWallpaper runs before launching continues, and both casts assume the host is
        // MainActivity.
        wallpaperSetButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((MainActivity) getActivity()).setAsLiveWallpaper();
                ((MainActivity) getActivity()).proceedLaunching(true);

            }
        });

        Button laterButton = root.findViewById(R.id.button_wallpaper_later);
        laterButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).proceedLaunching(true);
            }
        });



        return root;
    }
}
