/*
 * Holds the zoom, theme number and three brightness indexes for one map request, with setters that
 * return the same object so calls can be chained.
 */
package com.oh1.mappaper.MapTools;

public class MapStyle {
    private int zoom;
    private int theme;
    private int roadsBrightness;
    private int landBrightness;
    private int waterBrightness;

    public int getZoom() {
        return zoom;
    }

    public MapStyle setZoom(int _zoom) {
        // A saved value of 4 becomes zoom 12, and getZoom returns that offset value.
        zoom = _zoom + 8; // stored zoom is offset by 8
        return this;
    }

    public int getTheme() {
        return theme;
    }

    public MapStyle setTheme(int _theme) {
        theme = _theme;
        return this;
    }

    public int getRoadsBrightness() {
        return roadsBrightness;
    }

    public MapStyle setRoadsBrightness(int _roadsBrightness) {
        roadsBrightness = _roadsBrightness;
        return this;
    }

    public int getLandBrightness() {
        return landBrightness;
    }

    public MapStyle setLandBrightness(int _landBrightness) {
        landBrightness = _landBrightness;
        return this;
    }

    public int getWaterBrightness() {
        return waterBrightness;
    }

    public MapStyle setWaterBrightness(int _waterBrightness) {
        waterBrightness = _waterBrightness;
        return this;
    }

    /**
     * An ordinary method, not a constructor, because it declares a return type; it only returns
     * this.
     */
    public MapStyle MapStyle(){
        return this;
    }
}
