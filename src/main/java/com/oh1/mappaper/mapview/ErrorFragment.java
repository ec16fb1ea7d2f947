/*
 * Shows a recovery panel for either a failed map download or a missing location permission, with a
 * matching message, icon and button. newInstance stores the error code in the fragment arguments,
 * and onCreateView reads it back to choose the panel's contents and the button's listener. Both
 * recovery paths end in tryHandleError, which asks the fragment tagged "MAP" to download again.
 * The permission path gets there only after the system reports the request as granted. MapFragment
 * removes this panel by its "ERR" tag once a download succeeds.
 */
package com.oh1.mappaper.mapview;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.oh1.mappaper.Config;
import com.oh1.mappaper.R;

public class ErrorFragment extends Fragment {

    private static String KEY = "ERR";
    private int errorCode;
    private final int REQUEST_CODE = 11;

    TextView errorText;
    ImageView errorIcon;
    Button errorButton;

    /**
     * Passing the code through the arguments Bundle instead of a constructor lets it survive the
     * framework re-creating the fragment with its no-argument constructor.
     */
    public static ErrorFragment newInstance(int errorCode) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY, errorCode);

        ErrorFragment fragment = new ErrorFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState){

        // Reads the code stored by newInstance; getInt yields 0 if the key is absent.
        errorCode = getArguments().getInt(KEY);
        View view = View.inflate(getActivity(), R.layout.error_fragment, null);

        errorText = view.findViewById(R.id.error_text);
        errorIcon = view.findViewById(R.id.error_icon);
        errorButton = view.findViewById(R.id.error_button);

        // A code matching neither case leaves the text, icon and button as the layout defines
        // them, and the button gets no click listener.
        switch (errorCode){
            case Config.DOWNLOAD_ERROR:
                errorText.setText(getString(R.string.connection_error));
                errorIcon.setImageResource(R.drawable.ic_signal_wifi_off_24dp);
                errorButton.setText(getString(R.string.retry));
                errorButton.setOnClickListener(retryConnection);break;
            case Config.PERMISSION_ERROR:
                errorText.setText(getString(R.string.permission_error));
                errorIcon.setImageResource(R.drawable.ic_location_off_24dp);
                errorButton.setText(getString(R.string.grant));
                errorButton.setOnClickListener(grantPermission);break;

        }


        return view;
    }



    private View.OnClickListener retryConnection = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tryHandleError();
        }
    };

    private View.OnClickListener grantPermission = new View.OnClickListener() {

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onClick(View v) {
            // The request code lets onRequestPermissionsResult pick out this fragment's own
            // result.
            requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION},REQUEST_CODE);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the first result is checked because exactly one permission is requested.
        if (requestCode == REQUEST_CODE && grantResults.length > 0 && grantResults[0] ==
                PackageManager.PERMISSION_GRANTED) {
            tryHandleError();
        }
    }


    /**
     * Does nothing when no fragment tagged "MAP" is in this fragment manager; otherwise it starts
     * a new download whose result goes through MapFragment's listener.
     */
    private void tryHandleError(){
        MapFragment map_fragment = (MapFragment) getFragmentManager().findFragmentByTag("MAP");
        if(map_fragment != null){
            map_fragment.downloadNewMap();
        }
    }




}
