/*
 * Shows a map preview with a bottom sheet for zoom, theme and per-layer brightness, downloads maps
 * in those styles and hands each new map to the wallpaper tools. onCreateView loads the saved
 * settings from TinyDB, wires the seek bars, theme list and swipe-to-refresh, builds the shared
 * mapStyle and starts the first download. Each user change writes the new value to TinyDB, changes
 * mapStyle in place and calls downloadNewMap. The download listener either caches and shows the
 * bitmap and updates the wallpaper, or places an ErrorFragment tagged "ERR" in the error
 * container. Either way it stops the spinner and restores the bottom sheet state saved in
 * bottomSheetState.
 */
package com.oh1.mappaper.mapview;

import android.app.Fragment;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.location.Address;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oh1.mappaper.Config;
import com.oh1.mappaper.MapTools.MapDownloader;
import com.oh1.mappaper.MapTools.MapStyle;
import com.oh1.mappaper.R;
import com.oh1.mappaper.Tools.TinyDB;
import com.oh1.mappaper.Tools.WallpaperTools;

public class MapFragment extends Fragment {

    private static final String MODE = "mode";
    /**
     * Static, so one flag is shared by every instance; onResume consumes it by updating the
     * wallpaper and clearing it.
     */
    public static boolean configChanged = false;

    ImageView mapView;
    TextView locationName;
    /**
     * Re-read on each onResume and passed to wallpaperTools.updateWallpaper.
     */
    boolean autoUpdateStatic;

    SwipeRefreshLayout swipeRefreshLayout;
    BottomSheetBehavior bottomSheetBehavior;

    TinyDB tinyDB;
    WallpaperTools wallpaperTools;
    MapDownloader mapDownloader;
    /**
     * Holds only the newest map; onSuccess recycles the previous bitmap before replacing it, and
     * the wallpaper methods return early while it is null.
     */
    Bitmap wallCache;

    /**
     * Sheet state to restore after a refresh hides the sheet.
     */
    int bottomSheetState = BottomSheetBehavior.STATE_COLLAPSED;

    /**
     * Created once by getMapStyle, then changed in place by the seek and theme listeners, so each
     * download carries every change made so far.
     */
    MapStyle mapStyle;

    /**
     * Read from TinyDB only when the view is created and used to build mapStyle and set the seek
     * bars.
     */
    int zoom, theme, land_brightness, roads_brightness, water_brightness;

    /* Some configuration items */
    boolean isLWPConfig;

    public static MapFragment newInstance(boolean isLWPConfigFragment){
        Bundle bundle = new Bundle();
        bundle.putBoolean(MODE,isLWPConfigFragment);

        MapFragment fragment = new MapFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup parent, Bundle savedInstanceState){


        /* Initialize Tiny Database */
        tinyDB = TinyDB.getInstance(getActivity());


        wallpaperTools = new WallpaperTools(getActivity());


        isLWPConfig = getArguments().getBoolean(MODE);


        /*First time - use default settings */
        zoom = tinyDB.getInt(Config.MAP_ZOOM,4);
        theme = tinyDB.getInt(Config.MAP_THEME, 17);
        land_brightness = tinyDB.getInt(Config.MAP_BRIGHTNESS_LAND, 8);
        roads_brightness = tinyDB.getInt(Config.MAP_BRIGHTNESS_ROADS, 9);
        water_brightness = tinyDB.getInt(Config.MAP_BRIGHTNESS_WATER, 7);

        /* Create the class that handles downloading and geocoding */
        mapDownloader = new MapDownloader(getActivity());
        mapDownloader.setMapListener(new MapDownloader.MapDownloadListener() {
            @Override
            public void onSuccess(Bitmap map, Address address) {
                // A fragment left before the download ended has no manager or strings.
                if (!isAdded()) return;
                //Remove errorFragment
                ErrorFragment errorFragment = (ErrorFragment) getFragmentManager().findFragmentByTag("ERR");
                // commitAllowingStateLoss lets the removal run even after the activity has saved
                // its state, since the download may finish at any time.
                if(errorFragment != null) getFragmentManager().beginTransaction().remove(errorFragment).commitAllowingStateLoss();

                // Undoes what onRefresh did: stops the spinner, makes the sheet non-hideable again
                // and returns it to the state saved before the refresh.
                swipeRefreshLayout.setRefreshing(false);
                bottomSheetBehavior.setHideable(false);
                bottomSheetBehavior.setState(bottomSheetState);
                // Recycling frees the old bitmap's pixels at once instead of waiting for garbage
                // collection.
                if(wallCache != null) wallCache.recycle();
                wallCache = map;
                mapView.setImageBitmap(map);
                // For a null address the whole label becomes the "unknown location" text;
                // otherwise a missing part is replaced by that text.
                if(address != null) {
                    String locality = address.getLocality();
                    String country = address.getCountryName();
                    // Missing parts of the address are replaced by the "unknown location" text.
                    if (locality == null) locality = getString(R.string.unknown_location);
                    if (country == null) country = getString(R.string.unknown_location);
                    locationName.setText(getString(R.string.address, locality, country));
                }
                else locationName.setText(getString(R.string.unknown_location));
                // Runs after wallCache is set, so the wallpaper always gets the map just shown.
                updateWallpaper();
            }

            @Override
            public void onError(int errorCode) {
                if (!isAdded()) return;
                swipeRefreshLayout.setRefreshing(false);
                bottomSheetBehavior.setHideable(false);
                bottomSheetBehavior.setState(bottomSheetState);
                // replace leaves a single error panel in the container, and the "ERR" tag is the
                // one onSuccess looks up to remove it.
                getFragmentManager().beginTransaction().replace(R.id.error_container, ErrorFragment.newInstance(errorCode),"ERR").commitAllowingStateLoss();
            }
        });

        View view = View.inflate(getActivity(), R.layout.map_fragment, null);


        SeekBar zoomSeek = view.findViewById(R.id.zoomSeek);
        SeekBar landSeek = view.findViewById(R.id.landSeek);
        SeekBar roadSeek = view.findViewById(R.id.roadSeek);
        SeekBar waterSeek = view.findViewById(R.id.waterSeek);

        zoomSeek.setProgress(zoom);
        landSeek.setProgress(land_brightness);
        roadSeek.setProgress(roads_brightness);
        waterSeek.setProgress(water_brightness);

        // The shared listener acts only when the user lifts the thumb, so dragging does not start
        // a download per step.
        zoomSeek.setOnSeekBarChangeListener(seekListener);
        landSeek.setOnSeekBarChangeListener(seekListener);
        roadSeek.setOnSeekBarChangeListener(seekListener);
        waterSeek.setOnSeekBarChangeListener(seekListener);

        final ImageView swipeIndicator = view.findViewById(R.id.swipe_indicator);

        View bottomSheet = view.findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Only the expanded and collapsed states turn the indicator; the other states keep
                // its last rotation.
                switch (newState){
                    case BottomSheetBehavior.STATE_HIDDEN: break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        swipeIndicator.setRotation(180);
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        swipeIndicator.setRotation(0);
                        break;
                    case BottomSheetBehavior.STATE_DRAGGING: break;
                    case BottomSheetBehavior.STATE_SETTLING: break;

                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        final LinearLayout peekLayout = view.findViewById(R.id.peek_info);
        // Posting defers the work until after layout, when peekLayout has a measured height;
        // measured inside onCreateView it would still be 0.
        view.post(new Runnable() {
            @Override
            public void run() {
                int peekHeight = peekLayout.getMeasuredHeight();
                bottomSheetBehavior.setPeekHeight(peekHeight);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        // The adapter shows one swatch per entry, and a swatch's position is used directly as the
        // theme number.
        TypedArray theme_list = getResources().obtainTypedArray(R.array.theme_list);
        ThemesAdapter adapter = new ThemesAdapter(theme_list);
        RecyclerView themesRecycler = view.findViewById(R.id.themes_recycler);
        themesRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        themesRecycler.setAdapter(adapter);

        themesRecycler.addOnItemTouchListener(new RecyclerViewClickListener(getActivity(), themesRecycler, new RecyclerViewClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // For example, tapping the third swatch sets theme 2 and saves 2 under MAP_THEME,
                // so the next onCreateView restores it.
                mapStyle.setTheme(position);
                tinyDB.putInt(Config.MAP_THEME, position);
                swipeRefreshLayout.setRefreshing(true);
                downloadNewMap();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        mapView = view.findViewById(R.id.mapView);
        locationName = view.findViewById(R.id.location_name);


        /* Get an instance of Swipe refresh view and set attributes */
        swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
        // The spinner is on from the start because the first download starts at the end of this
        // method.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.colorPrimary);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);


        /* Handle Swipe the Map to update*/
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The state is saved before hiding so the download callbacks can restore it; the
                // sheet must be hideable for STATE_HIDDEN to take effect.
                bottomSheetState = bottomSheetBehavior.getState();
                bottomSheetBehavior.setHideable(true);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                locationName.setText(getString(R.string.updating_map));
                // Unlike the other download paths, this calls the overload without an argument and
                // does not pass mapStyle.
                mapDownloader.requestMapUpdate();
            }
        });


        // getMapStyle assigns mapStyle here, before any seek or theme listener can run and change
        // it.
        mapDownloader.requestMapUpdate(getMapStyle());

        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reading this on every resume makes a changed setting take effect when the user returns
        // to this screen.
        autoUpdateStatic = tinyDB.getBoolean(getString(R.string.settings_key_autoupdate), false);
        if (configChanged){
            updateWallpaper();
            configChanged = false;
        }
    }

    /**
     * Public so ErrorFragment's retry can call it. It only records the sheet state for the
     * callbacks to restore; callers in this class turn the spinner on first.
     */
    public void downloadNewMap(){
        bottomSheetState = bottomSheetBehavior.getState();
        mapDownloader.requestMapUpdate(mapStyle);
    }

    /**
     * Also called by onResume when configChanged is set.
     */
    public void updateWallpaper(){
        // Before the first map arrives there is nothing to set.
        if (wallCache == null) return;
        wallpaperTools.updateWallpaper(wallCache, autoUpdateStatic);
    }

    private MapStyle getMapStyle(){
        // Starts from the values loaded from TinyDB, or the defaults when nothing was saved.
        mapStyle = new MapStyle()   .setZoom(zoom)
                .setTheme(theme)
                .setLandBrightness(land_brightness)
                .setRoadsBrightness(roads_brightness)
                .setWaterBrightness(water_brightness);
        return mapStyle;
    }

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {}

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The seek bar's id selects both the mapStyle setter and the TinyDB key. An id with no
            // case still triggers a download with mapStyle unchanged.
            int progressValue = seekBar.getProgress();
            switch (seekBar.getId()){
                case R.id.zoomSeek:
                    mapStyle.setZoom(progressValue);
                    tinyDB.putInt(Config.MAP_ZOOM, progressValue);
                    break;
                case R.id.landSeek:
                    mapStyle.setLandBrightness(progressValue);
                    tinyDB.putInt(Config.MAP_BRIGHTNESS_LAND, progressValue);
                    break;
                case R.id.waterSeek:
                    mapStyle.setWaterBrightness(progressValue);
                    tinyDB.putInt(Config.MAP_BRIGHTNESS_WATER, progressValue);
                    break;
                case R.id.roadSeek:
                    mapStyle.setRoadsBrightness(progressValue);
                    tinyDB.putInt(Config.MAP_BRIGHTNESS_ROADS, progressValue);
                    break;
                default:
                    break;
            }
            swipeRefreshLayout.setRefreshing(true);
            downloadNewMap();
        }
    };

    /**
     * Like updateWallpaper, does nothing until the first map has arrived.
     */
    public void setStaticWallpaper(){
        if (wallCache == null) return;
        wallpaperTools.setStaticWallpaper(wallCache);
    }
}
