/*
 * Shared constants: preference keys, integer codes for update frequency, static-wallpaper target
 * and error kinds, intent and notification identifiers, and resource ids of the theme arrays.
 * Other classes store and read preferences and branch on codes through these values, so changing a
 * key string leaves values saved under the old key unread.
 */
package com.oh1.mappaper;

public class Config {
    public static final String LAST_UPDATE = "LAST_UPD";
    public static final String UPDATE_FREQ = "UPdfreq";
    public static final int UPDATE_FREQ_8H = 0;
    public static final int UPDATE_FREQ_4H = 1;
    public static final int UPDATE_FREQ_1H = 2;
    public static final int UPDATE_FREQ_30M = 3;
    public static final int UPDATE_FREQ_MELT = 4;

    public static final String UPDATE_WALLPAPER_INTENT = "UPTDW";
    public static final String UPDATED_WALLPAPER = "NEWMAP";
    /**
     * Extra key under which MainActivity passes the id of the chosen menu item to PrefsActivity.
     */
    public static final String PREF_SCREEN_SETTINGS = "pss";
    public static String MAP_ZOOM = "map_zoom";
    public static String MAP_THEME = "map_theme";
    public static String MAP_BRIGHTNESS_LAND = "map_brght_l";
    public static String MAP_BRIGHTNESS_WATER = "map_brght_w";
    public static String MAP_BRIGHTNESS_ROADS = "map_brght_s";

    /**
     * MainActivity reads this with false as the default, so a first launch goes through onboarding
     * instead of the map screen.
     */
    public static final String ONBOARDING_DONE = "onbd";

    public static int MAP_THEME_GREY = R.array.theme_grey;
    public static int MAP_THEME_RED = R.array.theme_red;
    public static int MAP_THEME_PINK = R.array.theme_pink;
    public static int MAP_THEME_PURPLE = R.array.theme_purple;
    public static int MAP_THEME_DEEP_PURPLE = R.array.theme_deep_purple;
    public static int MAP_THEME_INDIGO = R.array.theme_indigo;
    public static int MAP_THEME_BLUE = R.array.theme_blue;
    public static int MAP_THEME_LIGHT_BLUE = R.array.theme_light_blue;
    public static int MAP_THEME_CYAN = R.array.theme_cyan;
    public static int MAP_THEME_TEAL = R.array.theme_teal;
    public static int MAP_THEME_GREEN = R.array.theme_green;
    public static int MAP_THEME_LIGHT_GREEN = R.array.theme_light_green;
    public static int MAP_THEME_LIME = R.array.theme_lime;
    public static int MAP_THEME_YELLOW = R.array.theme_yellow;
    public static int MAP_THEME_AMBER = R.array.theme_amber;
    public static int MAP_THEME_ORANGE = R.array.theme_orange;
    public static int MAP_THEME_DEEP_ORANGE = R.array.theme_deep_orange;
    public static int MAP_THEME_BROWN = R.array.theme_brown;
    public static int MAP_THEME_BLUE_GREY = R.array.theme_blue_grey;

    /**
     * The saved int is used as an index into the static_wall_types string array, so the codes
     * below must keep the order of that array; SetWallpaperDialog falls back to BOTH when nothing
     * is saved.
     */
    public static final String STATIC_WALL_TYPE = "swlt";
    public static final int STATIC_WALL_TYPE_DESKTOP = 0;
    public static final int STATIC_WALL_TYPE_LOCKSCREEN = 1;
    public static final int STATIC_WALL_TYPE_BOTH = 2;

    /**
     * Codes passed to MapDownloadListener.onError; ShortcutService shows a toast only for
     * DOWNLOAD_ERROR and PERMISSION_ERROR, so HANDLED_ERROR shows no message there.
     */
    public static final int DOWNLOAD_ERROR = 0;
    public static final int PERMISSION_ERROR = 1;
    public static final int HANDLED_ERROR = -1;

    /**
     * MainActivity creates these channels on Android O and later; ShortcutService posts its
     * foreground notification on the info channel.
     */
    public static final String NOTIFICATION_CHANNEL_INFO_ID = "coco_channel";
    public static final String NOTIFICATION_CHANNEL_ERROR_ID = "channel_no_5";

    /**
     * Id of the foreground notification that ShortcutService shows while a refresh runs.
     */
    public static final int NOTIFICATION_ID = 5555;

}
