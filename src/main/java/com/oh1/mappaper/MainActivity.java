/*
 * Entry screen. At start it registers notification channels on Android O and later, then shows one
 * of three fragments depending on the onboarding flag and the location permission. The options
 * menu opens settings or about, a map page or store page in a custom tab, or a dialog hosting
 * SetWallpaperDialog. That fragment calls back into setWall, which sets a static wallpaper,
 * refreshes the active live wallpaper or opens the system live-wallpaper picker.
 */
package com.oh1.mappaper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.oh1.mappaper.LiveWallpaper.MapPaperService;
import com.oh1.mappaper.Tools.TinyDB;
import com.oh1.mappaper.about.settings.PrefsActivity;
import com.oh1.mappaper.mapview.MapFragment;
import com.oh1.mappaper.onboarding.PermissionFragment;
import com.oh1.mappaper.onboarding.WallpaperSetFragment;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Kept so setWall can dismiss the dialog once a row is chosen; it is null until
     * ShowWallpaperDialog has run.
     */
    private AlertDialog wallChooseDialog;

    private MenuItem buyItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Channels exist only from Android O; on older versions NotificationCompat ignores the
        // channel id given to its builder.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            String name = getString(R.string.error_notification_channel_name);
            String description = getString(R.string.error_notification_channel_descr);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(Config.NOTIFICATION_CHANNEL_ERROR_ID, name, importance);
            mChannel.setDescription(description);

            String nameCoco = getString(R.string.info_notification_channel_name);
            String descriptionCoco = getString(R.string.info_notification_channel_descr);
            // The info channel is low importance, while the error channel above keeps the default
            // importance.
            importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel cocoChannel = new NotificationChannel(Config.NOTIFICATION_CHANNEL_INFO_ID, nameCoco, importance);
            cocoChannel.setDescription(descriptionCoco);

            List<NotificationChannel> list = new ArrayList<>();
            list.add(mChannel);
            // The info channel is registered only when isFree() returns false.
            if (!isFree())
                list.add(cocoChannel);

            notificationManager.createNotificationChannels(list);
        }

        // The action bar stays hidden during onboarding; proceedLaunching shows it again only when
        // it opens the map screen.
        ActionBar bar =  getSupportActionBar();
        bar.hide();

        boolean done = TinyDB.getInstance(this).getBoolean(Config.ONBOARDING_DONE, false);
        proceedLaunching(done);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The item linking to the store page is visible only when isFree() is true.
        menu.findItem(R.id.action_get_regular).setVisible(isFree());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        final int itemId = item.getItemId();

        // One intent serves both the about and the settings item; the chosen item's id travels as
        // an extra so PrefsActivity receives which one was picked.
        Intent intent = new Intent(this, PrefsActivity.class);
        intent.putExtra(Config.PREF_SCREEN_SETTINGS, item.getItemId());

         // The checks are independent and each item id matches at most one of them; unmatched
         // items are still reported as handled by returning true.
         if (itemId == R.id.action_about ||
                itemId == R.id.action_settings ) {
            startActivity(intent);
        }

        if (item.getItemId() == R.id.action_wallpaper) {
            ShowWallpaperDialog();
        }

        if (item.getItemId() == R.id.action_view_map) {
            // Opens the map site in a Chrome custom tab whose toolbar is tinted with the app's
            // primary colour.
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            int colorInt = ContextCompat.getColor(this, R.color.colorPrimary);
            builder.setToolbarColor(colorInt);
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(this, Uri.parse("http://maps.google.com/maps"));
        }

        if (item.getItemId() == R.id.action_get_regular) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            int colorInt = ContextCompat.getColor(this, R.color.colorPrimary);
            builder.setToolbarColor(colorInt);
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(this, Uri.parse("https://play.google.com/store/apps/details?id=com.oh1.mappaper.reg"));
        }
        return true;
    }

    private void ShowWallpaperDialog() {
        // Creating and Building the Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(R.layout.wall_dialog);
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.cancel, null);
        // When the dialog closes, whether by cancel, back or setWall's dismiss, the
        // SetWallpaperDialog fragment tagged wallDialog is removed from the fragment manager.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                SetWallpaperDialog setWallpaperDialog = (SetWallpaperDialog) getFragmentManager().findFragmentByTag("wallDialog");
                getFragmentManager().beginTransaction().remove(setWallpaperDialog).commit();
            }
        });
        wallChooseDialog = builder.create();
        wallChooseDialog.show();
    }

    private boolean isFree() {
        // Compares two identical literals, so it always returns true.
        return "free".equals("free");
    }

    /**
     * Only fine location is checked; coarse location alone counts as not granted.
     */
    private boolean permissionGranted() {
        return(ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Choice order: onboarding done shows the action bar and the MAP fragment; otherwise on
     * Android M and later without fine location permission shows PERM; otherwise shows SRV.
     * Example: a first launch on Android 6 without permission gets PermissionFragment, while on
     * Android 5, where permissions are granted at install, it goes straight to
     * WallpaperSetFragment.
     */
    public void proceedLaunching(boolean afterOnboarding) {
        if (afterOnboarding) {
            ActionBar bar = getSupportActionBar();
            bar.show();
            getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, MapFragment.newInstance(false), "MAP").commit();
        } else if (!permissionGranted() && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
            getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, PermissionFragment.newInstance(), "PERM").commit();
        } else {
            getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, WallpaperSetFragment.newInstance(), "SRV").commit();
        }
    }

    /**
     * getWallpaperInfo returns null when a static image is set, so this is true only when the
     * running live wallpaper's service class is MapPaperService.
     */
    protected boolean isLwpActive() {
        WallpaperManager wpManager = WallpaperManager.getInstance(this);
        WallpaperInfo info = wpManager.getWallpaperInfo();
        String thisWallpaper = MapPaperService.class.getName();
        if (info != null)
            return info.getServiceName().equals(thisWallpaper);
        else
            return false;
    }

    /**
     * Called by SetWallpaperDialog with the clicked row's key. The static row always sets a static
     * wallpaper; any other key refreshes the map if MapPaperService is already the live wallpaper,
     * and otherwise opens the system picker. It needs the dialog to have been shown and a fragment
     * tagged MAP to be present.
     */
    public void setWall(String itemKey) {
        wallChooseDialog.dismiss();

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentByTag("MAP");
        if (itemKey.equals(getString(R.string.key_static_wall_row))) {
            mapFragment.setStaticWallpaper();
            Toast.makeText(this, getString(R.string.wallpaper_changed), Toast.LENGTH_SHORT).show();
        } else if (isLwpActive()) {
            mapFragment.updateWallpaper();
            Toast.makeText(this, getString(R.string.wallpaper_updated), Toast.LENGTH_SHORT).show();
        } else
            setAsLiveWallpaper();
    }

    public void setAsLiveWallpaper() {
        ComponentName wallpaperComponent;
        // The class is named by a string, so it must match MapPaperService's package and class
        // name exactly.
        wallpaperComponent = new ComponentName(this.getPackageName(), "com.oh1.mappaper.LiveWallpaper.MapPaperService");

        Intent intent = new Intent(android.app.WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(android.app.WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, wallpaperComponent);
        startActivityForResult(intent, 0);
    }
}
