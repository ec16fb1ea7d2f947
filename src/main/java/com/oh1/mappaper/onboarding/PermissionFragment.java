/*
 * Onboarding screen that asks for fine location access. The request button opens the system
 * permission dialog, and the result callback, once access is granted, swaps that button for the
 * next button and changes the title, text and icon. The next button hands control back to the
 * hosting MainActivity with proceedLaunching(false). The view fields are set in onCreateView and
 * read in the result callback, so that callback depends on the view having been created first.
 */
package com.oh1.mappaper.onboarding;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.oh1.mappaper.MainActivity;
import com.oh1.mappaper.R;

public class PermissionFragment extends Fragment {

    TextView reasonText;
    TextView titleText;
    Button requestButton;

    Button nextButton;
    ImageView topIcon;


    public static PermissionFragment newInstance() {
        return new PermissionFragment();
    }
    /**
     * Matched in onRequestPermissionsResult so that results for any other request code are
     * ignored.
     */
    private final int REQUEST_CODE = 11;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View root = View.inflate(getActivity(), R.layout.permission_fragment, null);

        requestButton = root.findViewById(R.id.button_request_permission);

        requestButton.setOnClickListener(new View.OnClickListener() {
            // Fragment.requestPermissions exists only from API 23 (M), so the click handler is
            // marked as targeting that level.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onClick(View m) {
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_CODE
                );
            }
        });

        nextButton = root.findViewById(R.id.button_next);
        // The cast assumes the host is MainActivity; any other host throws ClassCastException on
        // click.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View m) {
                ((MainActivity) getActivity()).proceedLaunching(false);
            }
        });

        reasonText = root.findViewById(R.id.reason_text);
        titleText = root.findViewById(R.id.title_text);

        topIcon = root.findViewById(R.id.topIcon);

        return root;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if(requestCode != REQUEST_CODE)
            return;

        // Only one permission is requested, so index 0 holds its result. An empty array, as from
        // an interrupted request, or a denial leaves the screen unchanged so the user can tap
        // request again.
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {


            requestButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);

            // The string is parsed as HTML so any markup in it renders as styled text.
            reasonText.setText(Html.fromHtml(getString(R.string.permission_granted)));
            titleText.setText(getString(R.string.permission_granted_title));

            topIcon.setImageResource(R.drawable.ic_location_on_24dp);

        } } }
