/*
 * Stand-in for the host's geocoder, a shadow named in robolectric.properties: Robolectric's own
 * answers nothing to a Geocoder that the app creates itself. Every Geocoder answers with the
 * address that a run or test gave it, or with none.
 */
package stubs;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(Geocoder.class)
public class StandInGeocoder {

    public static Address answer;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> addresses = new ArrayList<>();
        if (answer != null) addresses.add(answer);
        return addresses;
    }
}
