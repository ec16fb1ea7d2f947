/*
 * Gets one device location, builds a static-map image URL from it and the chosen style, downloads
 * the image with Ion and reports the cropped bitmap plus a reverse-geocoded address to a single
 * listener. Each request goes through startUpdate, which checks location permission, stores the
 * style in mapStyle and asks LocationManager for one fix; the location callback then runs
 * getMapForLocation, which reads that stored style. The listener must be set before any request,
 * as both the permission error path and the download callback call it directly.
 */
package com.oh1.mappaper.MapTools;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.oh1.mappaper.Config;
import com.oh1.mappaper.R;
import com.oh1.mappaper.Tools.TinyDB;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MapDownloader {

    private MapDownloadListener listener;

    public interface MapDownloadListener {
        void onSuccess(Bitmap map, Address location);
        void onError(int errorType);
    }

    private Context context;
    /**
     * Style of the latest request; each startUpdate overwrites it, so a fix arriving after a
     * second request uses the newer style.
     */
    private MapStyle mapStyle;

    public MapDownloader(Context _context) {
        context = _context;
    }

    /**
     * Each brightness value picks an entry from the theme's color array, so it must be a valid
     * index into that array.
     */
    private void getMapForLocation(Location _location) {

        int zoom = mapStyle.getZoom();
        int theme = mapStyle.getTheme();
        int roadsBrightness = mapStyle.getRoadsBrightness();
        int landBrightness = mapStyle.getLandBrightness();
        int waterBrightness = mapStyle.getWaterBrightness();

        int[] baseMapThemeColors = getThemeColors(theme);

        final double latitude = _location.getLatitude();
        final double longitude = _location.getLongitude();

        // R.string.map_url is a format string filled in order with latitude, longitude, zoom and
        // the land, roads and water colors as six-digit hex.
        String mapUrl = context.getString(
                R.string.map_url,
                latitude,
                longitude,
                zoom,
                formatHEX(baseMapThemeColors[landBrightness]),
                formatHEX(baseMapThemeColors[roadsBrightness]),
                formatHEX(baseMapThemeColors[waterBrightness])
        );

        Ion.with(context)
                .load(mapUrl)
                .setTimeout(5000)
                .withBitmap()
                .smartSize(false)
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        if(e == null) {

                            // Drops the bottom 44 rows of the downloaded image; an image 44 rows
                            // high or less would make createBitmap throw.
                            final Bitmap CROPPED_MAP = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight()-44);

                            //MAP ADDRESS
                            Geocoder gcd = new Geocoder(context, Locale.getDefault());
                            List<Address> addresses = null;
                            // Geocoding runs inside the download callback; an IOException leaves
                            // addresses null and the map is still delivered, with a null address.
                            try {
                                addresses = gcd.getFromLocation(latitude, longitude, 1);
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }

                            Address _address = null;
                            // An empty result list also yields a null address.
                            if (addresses != null && addresses.size() != 0) {
                                _address = addresses.get(0);
                            }

                            listener.onSuccess(CROPPED_MAP, _address);
                        }else{
                            // Any download exception, including the 5000 ms timeout, maps to the
                            // single download error code.
                            listener.onError(Config.DOWNLOAD_ERROR);
                        }
                    }
                });
    }

    public void setMapListener(MapDownloadListener _listener) {
        listener = _listener;
    }

    /**
     * Takes a ready-built style instead of reading the saved settings.
     */
    public void requestMapUpdate(MapStyle _mapStyle) {
        startUpdate(_mapStyle);
    }

    /**
     * Builds the style from saved settings, with defaults zoom 4 (12 after MapStyle adds 8), theme
     * 17, and land, roads and water brightness 8, 9 and 7.
     */
    public void requestMapUpdate() {
        TinyDB tinyDB = TinyDB.getInstance(context);
        int zoom = tinyDB.getInt(Config.MAP_ZOOM, 4);
        int theme = tinyDB.getInt(Config.MAP_THEME, 17);
        int landBrightness = tinyDB.getInt(Config.MAP_BRIGHTNESS_LAND, 8);
        int roadsBrightness = tinyDB.getInt(Config.MAP_BRIGHTNESS_ROADS, 9);
        int waterBrightness = tinyDB.getInt(Config.MAP_BRIGHTNESS_WATER, 7);

        startUpdate(new MapStyle().setZoom(zoom).setTheme(theme)
                .setLandBrightness(landBrightness).setRoadsBrightness(roadsBrightness)
                .setWaterBrightness(waterBrightness));
    }

    @SuppressLint("MissingPermission")
    private void startUpdate(MapStyle _mapStyle) {
        // Only ACCESS_FINE_LOCATION is checked. With a null looper the single fix is delivered on
        // the calling thread's looper, so this must run on a thread that has one.
        if(permissionGranted()) {
            // Stored before the request so getMapForLocation can read it when the fix arrives.
            mapStyle = _mapStyle;
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setSpeedRequired(false);
            criteria.setCostAllowed(true);
            criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
            criteria.setVerticalAccuracy(Criteria.ACCURACY_HIGH);
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            locationManager.requestSingleUpdate(criteria, locationListener, null);
        }else{
            listener.onError(Config.PERMISSION_ERROR);
        }
    }

    /**
     * Only onLocationChanged does work; provider changes are ignored, so nothing is reported if no
     * fix ever arrives.
     */
    final LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            getMapForLocation(location);
        }
        public void onStatusChanged(String provider, int status, Bundle extras) {}
        public void onProviderEnabled(String provider) {}
        public void onProviderDisabled(String provider) {}
    };

    /**
     * Maps a theme number to a color array resource. With flavor set to "free", themes 1 to 4 take
     * the first choice of each pair. Any number without a case, such as the default 17, falls
     * through to grey.
     */
    private int[] getThemeColors(int _theme) {
        String flavor = "free";
        boolean isFreeVersion = "free".equals(flavor);
        switch(_theme) {
            case 0:
                return context.getResources().getIntArray(R.array.theme_red);
            case 1:
                return isFreeVersion ? context.getResources().getIntArray(R.array.theme_blue) : context.getResources().getIntArray(R.array.theme_pink);
            case 2:
                return isFreeVersion ? context.getResources().getIntArray(R.array.theme_green) : context.getResources().getIntArray(R.array.theme_purple);
            case 3:
                return isFreeVersion ? context.getResources().getIntArray(R.array.theme_amber) : context.getResources().getIntArray(R.array.theme_deep_purple);
            case 4:
                return isFreeVersion ? context.getResources().getIntArray(R.array.theme_grey) : context.getResources().getIntArray(R.array.theme_indigo);
            case 5:
                return context.getResources().getIntArray(R.array.theme_blue);
            case 6:
                return context.getResources().getIntArray(R.array.theme_light_blue);
            case 7:
                return context.getResources().getIntArray(R.array.theme_cyan);
            case 8:
                return context.getResources().getIntArray(R.array.theme_teal);
            case 9:
                return context.getResources().getIntArray(R.array.theme_green);
            case 10:
                return context.getResources().getIntArray(R.array.theme_light_green);
            case 11:
                return context.getResources().getIntArray(R.array.theme_lime);
            case 12:
                return context.getResources().getIntArray(R.array.theme_yellow);
            case 13:
                return context.getResources().getIntArray(R.array.theme_amber);
            case 14:
                return context.getResources().getIntArray(R.array.theme_orange);
            case 15:
                return context.getResources().getIntArray(R.array.theme_deep_orange);
            case 16:
                return context.getResources().getIntArray(R.array.theme_brown);
            case 18:
                return context.getResources().getIntArray(R.array.theme_blue_grey);
        }
        return context.getResources().getIntArray(R.array.theme_grey);
    }

    private String formatHEX(int _value) {
        // Drops the alpha byte and pads to six uppercase hex digits: 0xFF112233 gives "112233",
        // 0x0A gives "00000A".
        return String.format("%06X", (0xFFFFFF & _value));
    }

    private boolean permissionGranted() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
